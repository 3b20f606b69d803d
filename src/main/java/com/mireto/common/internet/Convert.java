/*
 * Wraps one shared Gson instance: fromJson turns any parsing exception into null, and jsonToList
 * parses into an array, copies it into a resizable ArrayList and passes null through.
 */
package com.mireto.common.internet;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JSON to models with Gson; null when the text does not parse.
 */
public class Convert {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> List<T> jsonToList(String json, Class<T[]> type) {
        T[] array = fromJson(json, type);
        return array == null ? null : new ArrayList<>(Arrays.asList(array));
    }
}
