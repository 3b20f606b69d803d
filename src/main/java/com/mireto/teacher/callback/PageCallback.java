package com.mireto.teacher.callback;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;

/**
 * OkGo callback that reads the body as the page model named by the subclass's type argument.
 */
public abstract class PageCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return new Gson().fromJson(response.body().string(), type.getActualTypeArguments()[0]);
    }
}
