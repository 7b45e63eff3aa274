// Stand-in for OkGo (not available here): a GET that really runs through OkHttp and calls back on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class GetRequest<T> {
    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Only convertResponse and then onSuccess or onError are called here; the library also calls
     * onStart before the request and onFinish after the result.
     */
    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url).get();
            if (tag != null) builder.tag(tag);
            request = builder.build();
        } catch (final RuntimeException e) { // malformed URL
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(Response.<T>error(null, e));
                }
            });
            return;
        }
        OkGo.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(Response.<T>error(null, e));
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> result;
                try {
                    if (!raw.isSuccessful()) {
                        result = Response.error(raw, new IOException("HTTP " + raw.code() + " " + raw.message()));
                    } else {
                        result = Response.success(callback.convertResponse(raw), raw);
                    }
                } catch (Throwable t) {
                    result = Response.error(raw, t);
                } finally {
                    raw.close();
                }
                final Response<T> delivered = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delivered.isSuccessful()) {
                            callback.onSuccess(delivered);
                        } else {
                            callback.onError(delivered);
                        }
                    }
                });
            }
        });
    }
}
