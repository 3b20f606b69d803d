/*
 * Read-only data of a found user: no constructor or setters are shown. Follow state is read
 * through getFllowState, which matches the field's name.
 */
package com.mireto.parent.entity;

import com.mireto.teacher.model.Office;

/** A user found by the space search. */
public class AttentionPerson {
    private String id;
    private String name;
    private int fllowState;
    private String uid;
    private String roleNames;
    private Office office;

    public String getId() { return id; }
    public String getName() { return name; }
    public int getFllowState() { return fllowState; }
    public String getUid() { return uid; }
    public String getRoleNames() { return roleNames; }
    public Office getOffice() { return office; }
}
