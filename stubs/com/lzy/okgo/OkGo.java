// Stand-in for OkGo (not available here): GET requests handed on to OkHttp 3, answers delivered on the main thread.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkGo {
    private static OkHttpClient client;

    /** The shared client, with OkGo's usual 60-second timeouts. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<T>(url);
    }
}
