/*
 * Holds one search result row. The three constructors chain, and each one fills more fields than
 * the one it calls.
 */
package com.mireto.parent.entity;

/** A row of the search results: a user ("校内用户") or a public space ("人人通"). */
public class AttentionEntity {
    private String id;
    private String name;
    private int followState;
    private String uid;
    private String roleNames;
    private String className;
    private String type;

    /**
     * The full form for users: it calls the six-argument constructor and then adds uid.
     */
    public AttentionEntity(String id, String name, int followState, String uid, String roleNames, String className, String type) {
        this(id, name, followState, roleNames, className, type);
        this.uid = uid;
    }

    /**
     * Adds role and class names to the basic form; uid stays null.
     */
    public AttentionEntity(String id, String name, int followState, String roleNames, String className, String type) {
        this(id, name, followState, type);
        this.roleNames = roleNames;
        this.className = className;
    }

    /**
     * The basic form, e.g. for a space row: roleNames, className and uid all stay null.
     */
    public AttentionEntity(String id, String name, int followState, String type) {
        this.id = id;
        this.name = name;
        this.followState = followState;
        this.type = type;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public int getFollowState() { return followState; }
    /**
     * followState is the only mutable field, so a follow toggle can update the row in place.
     */
    public void setFollowState(int followState) { this.followState = followState; }
    public String getUid() { return uid; }
    public String getRoleNames() { return roleNames; }
    public String getClassName() { return className; }
    public String getType() { return type; }
}
