/*
 * Describes a shared item and turns it into JSON for the post's extension field.
 */
package com.mireto.parent.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/** What is shared to the space; toString gives the JSON sent as the post's msgExt. */
public class ShareEntity implements Serializable {
    private String attType;
    private String baiduDocType;
    private String title;
    private String content;
    private String resId;
    private String questionId;
    private String userId;
    private String publicId;

    /**
     * The no-arg form, for filling fields later through setters such as setUserId and setPublicId.
     */
    public ShareEntity() {
    }

    public ShareEntity(String attType, String title, String resId) {
        this.attType = attType;
        this.title = title;
        this.resId = resId;
    }

    public String getAttType() { return attType; }
    public void setAttType(String attType) { this.attType = attType; }
    public String getBaiduDocType() { return baiduDocType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public String getResId() { return resId; }
    public String getQuestionId() { return questionId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setPublicId(String publicId) { this.publicId = publicId; }

    /**
     * Each call builds a new Gson and serializes every field. Gson leaves null fields out by
     * default, so a share built from attType, title and resId alone yields just those three keys.
     */
    @Override
    public String toString() { return new Gson().toJson(this); }
}
