package com.mireto.teacher.entity;

import java.io.Serializable;

/** A video (url) or picture (thumbUrl) attached to a post. */
public class AppendRes implements Serializable {
    private String url;
    private String thumbUrl;
    private int type;

    public AppendRes(String url, String thumbUrl, int type) {
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.type = type;
    }

    public String getUrl() { return url; }
    public String getThumbUrl() { return thumbUrl; }
}
