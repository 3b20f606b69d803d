package com.mireto.parent.entity;

import com.mireto.teacher.entity.AppendRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The pictures and videos of a space post or question; urls and videoList are filled from the ids. */
public class SpaceResModel implements Serializable {
    private String pictureIds;
    private String videoIds;
    private ArrayList<String> urls;
    private List<AppendRes> videoList = new ArrayList<>();

    public String getPictureIds() { return pictureIds; }
    public String getVideoIds() { return videoIds; }
    public ArrayList<String> getUrls() { return urls; }
    public void setUrls(List<String> urls) { this.urls = new ArrayList<>(urls); }
    public List<AppendRes> getVideoList() { return videoList; }
    public void setVideoList(List<AppendRes> videoList) { this.videoList = videoList; }
}
