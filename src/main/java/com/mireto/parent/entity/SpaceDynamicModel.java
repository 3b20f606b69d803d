/*
 * Holds one space post: its author and name, text and extension JSON, like and comment counts,
 * scope list and, in the detail, a page of comments. Its media come from SpaceResModel.
 */
package com.mireto.parent.entity;

import android.text.SpannableString;

import com.mireto.common.model.PageModel;

import java.util.List;

/** A space post with its author, scopes, likes and (in the detail) its comment page. */
public class SpaceDynamicModel extends SpaceResModel {
    private String id;
    private String name;
    private String createDate;
    private String msgText;
    /**
     * Holds JSON of the kind ShareEntity.toString produces.
     */
    private String msgExt;
    /**
     * Transient, so Gson skips it; it is filled only through setContent.
     */
    private transient SpannableString content;
    private String headUrl;
    private String headId;
    private int commentCount;
    /**
     * ifLike and likeCount are writable, so a like toggle can update the post in place.
     */
    private boolean ifLike;
    private int likeCount;
    private int scopeType;
    private String visitorId;
    private String personPublicId;
    private List<Scope> scopes;
    private SimpleUserInfo simpleUserInfo;
    /**
     * Null unless the response includes a comment page, as the detail response does.
     */
    private PageModel<List<SpaceCommentModel>> commentPage;

    public String getId() { return id; }
    public String getName() { return name; }
    /** The name shown for the post: the space's or the author's. */
    public void setDirecteName(String name) { this.name = name; }
    public String getCreateDate() { return createDate; }
    public String getMsgText() { return msgText; }
    public String getMsgExt() { return msgExt; }
    public SpannableString getContent() { return content; }
    public void setContent(SpannableString content) { this.content = content; }
    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
    public String getHeadId() { return headId; }
    public int getCommentCount() { return commentCount; }
    public boolean isIfLike() { return ifLike; }
    public void setIfLike(boolean ifLike) { this.ifLike = ifLike; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public int getScopeType() { return scopeType; }
    public String getVisitorId() { return visitorId; }
    public String getPersonPublicId() { return personPublicId; }
    public List<Scope> getScopes() { return scopes; }
    public SimpleUserInfo getSimpleUserInfo() { return simpleUserInfo; }
    public PageModel<List<SpaceCommentModel>> getCommentPage() { return commentPage; }
}
