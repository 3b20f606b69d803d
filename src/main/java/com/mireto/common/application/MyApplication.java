/*
 * Sets up the application: it keeps a static instance, stores the access and refresh tokens in
 * shared preferences, and gives OkGo a client whose interceptor adds a bearer header.
 */
package com.mireto.common.application;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.OkGo;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.SharedPreferencesUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app: keeps the tokens in the preferences and sets OkGo up so that every request that
 * Urls says needs a token carries "Authorization: Bearer <access token>".
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    //屏幕可见尺寸, set by the first activity
    public static int[] size;
    public int theme;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance and getAppContext return null only before
        // Application.onCreate.
        instance = this;
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The full URL string decides whether a request needs the token; only those Urls
                // exempts go out without it.
                if (!Urls.isAccessTokenLessRequest(request.url().toString())) {
                    // The token is read from preferences on each request, so updateAccessToken
                    // applies from the next request on; header() replaces any Authorization value
                    // already set.
                    request = request.newBuilder().header("Authorization", "Bearer " + getAccessToken()).build();
                }
                return chain.proceed(request);
            }
        }).build();
        // Every OkGo request goes through this client and so through the interceptor.
        OkGo.getInstance().init(this).setOkHttpClient(client);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public void updateAccessToken(String accessToken, String refreshToken) {
        SharedPreferencesUtil.putString(this, "accessToken", accessToken);
        SharedPreferencesUtil.putString(this, "refreshToken", refreshToken);
    }

    /**
     * Overwrites both stored tokens rather than removing the keys.
     */
    public void resetAccessToken() {
        updateAccessToken("", "");
    }

    public String getAccessToken() {
        return SharedPreferencesUtil.getString(this, "accessToken");
    }
}
