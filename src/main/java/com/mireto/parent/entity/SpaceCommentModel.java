/*
 * Holds one post comment, its like state and its replies, for display and for placing the reply
 * input.
 */
package com.mireto.parent.entity;

import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

/** A comment of a space post with its replies. */
public class SpaceCommentModel {
    private String id;
    private String name;
    private String headUrl;
    private String headId;
    private SimpleUserInfo simpleUserInfo;
    private String createDate;
    /**
     * Transient, so Gson and Java serialization skip it. It holds the rendered text beside the raw
     * text field and has no setter here.
     */
    private transient SpannableString content;
    private String text;
    private boolean ifLike;
    private int likeCount;
    private String visitorId;
    /**
     * Also transient: a screen position only has meaning in the running UI.
     */
    private transient int absoluteY;
    private boolean showAll;
    private int replyCount;
    /**
     * Defaults to an empty list, so getReplyComments is not null before replies are set.
     * replyCount is a separate field and is not derived from this list.
     */
    private List<SpaceReplyModel> replyComments = new ArrayList<>();

    public String getId() { return id; }
    public String getName() { return name; }
    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
    public String getHeadId() { return headId; }
    public SimpleUserInfo getSimpleUserInfo() { return simpleUserInfo; }
    public String getCreateDate() { return createDate; }
    public SpannableString getContent() { return content; }
    public String getText() { return text; }
    public boolean isIfLike() { return ifLike; }
    /**
     * The like state and count have setters, so a like toggle updates the shown comment without a
     * reload.
     */
    public void setIfLike(boolean ifLike) { this.ifLike = ifLike; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public String getVisitorId() { return visitorId; }
    /** The screen y of the comment, where the input pop scrolls back to. */
    public int getAbsoluteY() { return absoluteY; }
    public void setAbsoluteY(int absoluteY) { this.absoluteY = absoluteY; }
    public boolean isShowAll() { return showAll; }
    public int getReplyCount() { return replyCount; }
    public List<SpaceReplyModel> getReplyComments() { return replyComments; }
    public void setReplyComments(List<SpaceReplyModel> replyComments) { this.replyComments = replyComments; }
}
