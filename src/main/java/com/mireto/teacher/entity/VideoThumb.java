package com.mireto.teacher.entity;

/** A video id and its thumbnail's id. */
public class VideoThumb {
    private String videoId;
    private String thumbId;

    public String getVideoId() { return videoId; }
    public String getThumbId() { return thumbId; }
}
