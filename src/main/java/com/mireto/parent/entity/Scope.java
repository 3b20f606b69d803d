package com.mireto.parent.entity;

import java.io.Serializable;

/** A scope a post is published to (type 5: a public space, with its name and photo). */
public class Scope implements Serializable {
    private int scopeType;
    private String scopeName;
    private String scopePhoto;

    public int getScopeType() { return scopeType; }
    public String getScopeName() { return scopeName; }
    public String getScopePhoto() { return scopePhoto; }
}
