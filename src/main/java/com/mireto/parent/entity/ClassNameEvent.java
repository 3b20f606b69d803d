package com.mireto.parent.entity;

/** Posted when the user's class changes. */
public class ClassNameEvent {
    private String className;

    public ClassNameEvent(String className) { this.className = className; }

    public String getClassName() { return className; }
}
