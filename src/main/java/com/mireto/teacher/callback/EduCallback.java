package com.mireto.teacher.callback;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

/**
 * OkGo callback that hands the body on as text.
 */
public abstract class EduCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        return (T) response.body().string();
    }

    @Override
    public void onError(Response<T> response) {
        response.getException().printStackTrace();
    }
}
