/*
 * A serializable pair of a photo id and its full path, fixed at construction and read through
 * getters.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

public class PhotoModel implements Serializable {
    private String id;
    private String fullPath;

    public PhotoModel(String id, String fullPath) {
        this.id = id;
        this.fullPath = fullPath;
    }

    public String getId() { return id; }
    public String getFullPath() { return fullPath; }
}
