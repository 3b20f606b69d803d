// Stand-in for OkGo 3's base Request: builds the okhttp3 request, enqueues it and hands the result
// to the callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request> {
    protected final String url;
    private Object tag;

    public Request(String url) {
        this.url = url;
    }

    /**
     * The cache mode is ignored here, unlike OkGo, which applies it to reading and writing its
     * cache.
     */
    public R cacheMode(CacheMode cacheMode) {
        return (R) this;
    }

    /**
     * The cache key is ignored too.
     */
    public R cacheKey(String cacheKey) {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The body to POST, or null for a GET. */
    protected abstract RequestBody body();

    public void execute(final AbsCallback<T> callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> e : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        RequestBody body = body();
        if (body != null) {
            builder.post(body);
        }
        callback.onStart(this);
        final Handler handler = new Handler(Looper.getMainLooper());
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                T result = null;
                Throwable error = null;
                try {
                    // As OkGo: only 404 and 5xx are errors; other answers (a 400 refusal too) are converted.
                    if (response.code() != 404 && response.code() < 500) {
                        result = callback.convertResponse(response);
                    } else {
                        error = new IOException("HTTP " + response.code());
                    }
                } catch (Throwable t) {
                    error = t;
                } finally {
                    response.close();
                }
                deliver(call, result, error);
            }

            // OkGo calls onFinish after onSuccess or onError; this stub's callback has no
            // onFinish, so none is called.
            private void deliver(final Call call, T result, final Throwable error) {
                final Response<T> r = new Response<>(result, error, call);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call.isCanceled()) {
                            return;
                        }
                        if (error == null) {
                            callback.onSuccess(r);
                        } else {
                            callback.onError(r);
                        }
                    }
                });
            }
        });
    }
}
