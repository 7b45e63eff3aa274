// Stand-in for OkGo (not available here): callback that reads the answer body as a String.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback implements Callback<String> {
    public StringCallback() {
    }

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body() == null ? null : response.body().string();
    }

    @Override
    public abstract void onSuccess(Response<String> response);

    /** Default error handling, as in the library: print the failure. */
    @Override
    public void onError(Response<String> response) {
        if (response != null && response.getException() != null) {
            response.getException().printStackTrace();
        }
    }
}
