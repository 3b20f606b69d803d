package com.mireto.teacher.fragment.shouke;

/** One upload of the class feedback list; videoIds is a JSON array of {videoId, thumbId}. */
public class FeedBackModel {
    private String headId;
    private String pictureIds;
    private String videoIds;
    private String resourceIds;
    private String createDate;

    public String getHeadId() { return headId; }
    public String getPictureIds() { return pictureIds; }
    public String getVideoIds() { return videoIds; }
    public String getResourceIds() { return resourceIds; }
    public String getCreateDate() { return createDate; }
}
