/*
 * A changeable holder for one feedback row; every field has a getter and a setter.
 * SKFBChildAdapter reads headUrl, createDate, check, statu and resList from it to draw the row.
 */
package com.mireto.teacher.entity;

import com.mireto.student.entity.EduResource;

import java.util.List;

/** One row of the class feedback: a picture (statu 0), video (1) or file (2) with its uploader's head. */
public class FBChildEntity {
    /**
     * The id strings are stored as they are given; nothing here parses or checks them.
     */
    private String pictureIds;
    private String videoIds;
    private String resourceIds;
    /**
     * Picks the rendering in SKFBChildAdapter: 0 picture, 1 video, and any other value a file.
     */
    private int statu;
    private String createDate;
    private String headId;
    private String headUrl;
    /**
     * Drawn as the row's different background by SKFBChildAdapter.
     */
    private boolean check;
    /**
     * The first entry is the shown resource; for a video, the second entry is its thumbnail.
     */
    private List<EduResource> resList;

    public String getPictureIds() { return pictureIds; }
    public void setPictureIds(String pictureIds) { this.pictureIds = pictureIds; }
    public String getVideoIds() { return videoIds; }
    public void setVideoIds(String videoIds) { this.videoIds = videoIds; }
    public String getResourceIds() { return resourceIds; }
    public void setResourceIds(String resourceIds) { this.resourceIds = resourceIds; }
    public int getStatu() { return statu; }
    public void setStatu(int statu) { this.statu = statu; }
    public String getCreateDate() { return createDate; }
    public void setCreateDate(String createDate) { this.createDate = createDate; }
    public String getHeadId() { return headId; }
    public void setHeadId(String headId) { this.headId = headId; }
    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
    public List<EduResource> getResList() { return resList; }
    public void setResList(List<EduResource> resList) { this.resList = resList; }
}
