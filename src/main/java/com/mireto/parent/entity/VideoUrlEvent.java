package com.mireto.parent.entity;

/** Posted by the recorder: the video, its thumbnail, and the output directory to delete later. */
public class VideoUrlEvent {
    private String videoUri;
    private String picUri;
    private String outPut;

    public VideoUrlEvent(String videoUri, String picUri, String outPut) {
        this.videoUri = videoUri;
        this.picUri = picUri;
        this.outPut = outPut;
    }

    public String getVideoUri() { return videoUri; }
    public String getPicUri() { return picUri; }
    public String getOutPut() { return outPut; }
}
