/*
 * Plain bean for a child resource: id, original name, type and tag id, each with a getter and
 * setter. All fields are null until set or filled from JSON.
 */
package com.mireto.student.entity;

/** A child resource of a SkResource group. */
public class SkChildResource {
    private String id;
    private String origName;
    private String type;
    private String tagId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOrigName() { return origName; }
    public void setOrigName(String origName) { this.origName = origName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTagId() { return tagId; }
    public void setTagId(String tagId) { this.tagId = tagId; }
}
