/*
 * Holds one outline node with its id, name, level, resources and groups. Only the resources, check
 * flag and position can change after the node is filled; the rest is read-only.
 */
package com.mireto.teacher.entity;

import com.mireto.student.entity.EduResource;

import java.util.List;

/** A node of a textbook's outline (level 1 chapter, 2 section ...) with its resources and groups. */
public class BookContent {
    private String id;
    private String name;
    private int level;
    /**
     * Replaceable through setResources, apart from the groups.
     */
    private List<EduResource> resources;
    private List<BookGroup> groups;
    /**
     * A selection flag that callers set and read.
     */
    private boolean check;
    /**
     * Only set from outside through setPosition; nothing in this class works it out.
     */
    private int position;

    public String getId() { return id; }
    public String getName() { return name; }
    public int getLevel() { return level; }
    public List<EduResource> getResources() { return resources; }
    public void setResources(List<EduResource> resources) { this.resources = resources; }
    public List<BookGroup> getGroups() { return groups; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
}
