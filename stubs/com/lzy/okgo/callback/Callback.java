// Stand-in for OkGo (not available here): the callback a request reports to, on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    /** Turns the raw OkHttp answer into the body type; runs on OkHttp's thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
