/*
 * Data holder for one reply to a comment, read through getters. Only the like flag and the like
 * count have setters, so a like or unlike can be applied to a reply that is already loaded,
 * without fetching it again.
 */
package com.mireto.parent.entity;

import android.text.SpannableString;

/** A reply to a comment. */
public class SpaceReplyModel {
    private String id;
    private String name;
    private String headUrl;
    private String createDate;
    /**
     * Marked transient, so Java serialization skips it and so does a Gson parse with default
     * settings. It stays null after such a parse, and only text is filled from the JSON.
     */
    private transient SpannableString content;
    private String text;
    private boolean ifLike;
    private int likeCount;
    private String visitorId;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getHeadUrl() { return headUrl; }
    public String getCreateDate() { return createDate; }
    public SpannableString getContent() { return content; }
    public String getText() { return text; }
    public boolean isIfLike() { return ifLike; }
    public void setIfLike(boolean ifLike) { this.ifLike = ifLike; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public String getVisitorId() { return visitorId; }
}
