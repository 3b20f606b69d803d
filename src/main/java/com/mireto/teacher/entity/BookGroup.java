package com.mireto.teacher.entity;

import com.mireto.student.entity.EduResource;

import java.util.List;

/** A group of resources of one type in a textbook node. */
public class BookGroup {
    private String groupName;
    private String groupType;
    private List<EduResource> items;

    public String getGroupName() { return groupName; }
    public String getGroupType() { return groupType; }
    public List<EduResource> getItems() { return items; }
}
