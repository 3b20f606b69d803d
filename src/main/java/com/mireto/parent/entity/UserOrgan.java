package com.mireto.parent.entity;

/** A class or school the user can publish to; type is its scope type. */
public class UserOrgan {
    private String id;
    private String name;
    private String type;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type; }
}
