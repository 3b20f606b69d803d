// Stand-in for OkGo 3's Response: the converted body or the failure of one request.
package com.lzy.okgo.model;

import okhttp3.Call;

public class Response<T> {
    private final T body;
    private final Throwable exception;
    private final Call rawCall;

    public Response(T body, Throwable exception, Call rawCall) {
        this.body = body;
        this.exception = exception;
        this.rawCall = rawCall;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public Call getRawCall() {
        return rawCall;
    }
}
