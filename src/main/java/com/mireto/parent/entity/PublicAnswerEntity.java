/*
 * Holds a question's ids, text, author and status, on top of everything SpaceResModel carries. All
 * fields here are read only through getters.
 */
package com.mireto.parent.entity;

/** A question of a public space's Q&A. */
public class PublicAnswerEntity extends SpaceResModel {
    private String id;
    private String publicId;
    private String title;
    private String desc;
    private String createName;
    private String createById;
    private int status;

    public String getId() { return id; }
    public String getPublicId() { return publicId; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getCreateName() { return createName; }
    public String getCreateById() { return createById; }
    public int getStatus() { return status; }
}
