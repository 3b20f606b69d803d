// Stand-in for OkGo 3 (com.lzy.okgo): requests run on okhttp3, callbacks come on the main thread.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo instance = new OkGo();
    private OkHttpClient okHttpClient = new OkHttpClient();
    private HttpHeaders commonHeaders = new HttpHeaders();

    public static OkGo getInstance() {
        return instance;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        // Headers added before init are dropped here and the Application is not kept; OkGo's init
        // only stores the application.
        commonHeaders = new HttpHeaders();
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public void cancelTag(Object tag) {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public void cancelAll() {
        okHttpClient.dispatcher().cancelAll();
    }
}
