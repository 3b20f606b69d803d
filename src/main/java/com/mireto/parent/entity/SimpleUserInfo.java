package com.mireto.parent.entity;

import java.io.Serializable;

/** The owner of a resource, post or comment, with its role in a public space. */
public class SimpleUserInfo implements Serializable {
    private String id;
    private String name;
    private boolean owner;
    private boolean admin;
    private boolean creator;

    public String getId() { return id; }
    public String getName() { return name; }
    public boolean isOwner() { return owner; }
    public boolean isAdmin() { return admin; }
    public boolean isCreator() { return creator; }
}
