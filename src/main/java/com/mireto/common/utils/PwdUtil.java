package com.mireto.common.utils;

import android.util.Base64;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the deep link's info= payload: URL-safe Base64 of the jump's JSON (the form SplashActivity
 * stores as "jumpChild"), possibly URL-encoded.
 */
public class PwdUtil {

    public static String decrypt(String data) throws Exception {
        String text = URLDecoder.decode(data, "UTF-8");
        return new String(Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
