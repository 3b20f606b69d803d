package com.mireto.common.utils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads the deep link's info= payload: URL-safe Base64 of the jump's JSON (the form SplashActivity
 * stores as "jumpChild"), possibly URL-encoded.
 */
public class PwdUtil {

    public static String decrypt(String data) throws Exception {
        String text = URLDecoder.decode(data, "UTF-8");
        return new String(Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
    }
}
