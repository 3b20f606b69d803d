package com.mireto.parent.entity;

/** Posted when a video upload ends: the video's and the thumbnail's resource ids. */
public class VideoResEvent {
    private String res;
    private String picUrl;

    public VideoResEvent(String res, String picUrl) {
        this.res = res;
        this.picUrl = picUrl;
    }

    public String getRes() { return res; }
    public String getPicUrl() { return picUrl; }
}
