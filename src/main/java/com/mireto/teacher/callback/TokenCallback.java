package com.mireto.teacher.callback;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.mireto.teacher.model.TokenModel;

/**
 * OkGo callback that reads the body as a TokenModel.
 */
public abstract class TokenCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        return (T) new Gson().fromJson(response.body().string(), TokenModel.class);
    }
}
