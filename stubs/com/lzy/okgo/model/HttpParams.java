// Stand-in for OkGo 3's HttpParams: the form fields of a request (a later put replaces the value).
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value, boolean... isReplace) {
        urlParamsMap.put(key, value);
    }

    public void put(String key, int value, boolean... isReplace) {
        urlParamsMap.put(key, String.valueOf(value));
    }

    public void put(String key, long value, boolean... isReplace) {
        urlParamsMap.put(key, String.valueOf(value));
    }
}
