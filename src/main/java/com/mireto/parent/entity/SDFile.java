package com.mireto.parent.entity;

/** A file picked from the device's storage. */
public class SDFile {
    private String name;
    private String path;

    public SDFile(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() { return name; }
    public String getPath() { return path; }
}
