package com.mireto.teacher.entity;

/** Where a looked-up word is explained: type "url", "json" or "flash", and its url. */
public class QueryWordResult {
    private String type;
    private String url;

    public String getType() { return type; }
    public String getUrl() { return url; }
}
