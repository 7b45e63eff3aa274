// Stand-in for OkGo (not available here): the result of a request, a body or an exception.
package com.lzy.okgo.model;

public final class Response<T> {
    private final T body;
    private final Throwable exception;
    /**
     * Only stored here; the library's Response exposes it, with code(), message() and headers().
     */
    private final okhttp3.Response rawResponse;

    private Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public static <T> Response<T> success(T body, okhttp3.Response raw) {
        return new Response<T>(body, null, raw);
    }

    public static <T> Response<T> error(okhttp3.Response raw, Throwable exception) {
        return new Response<T>(null, exception, raw);
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
