package com.mireto.teacher.entity;

import java.io.Serializable;

/** A student of a class; headUrl is resolved from the photo id. */
public class StudentInfo implements Serializable {
    private String id;
    private String name;
    private String photo;
    private String headUrl;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPhoto() { return photo; }
    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
}
