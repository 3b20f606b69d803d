/*
 * Serializable record of an office's id, name and raw type string, with getters only.
 */
package com.mireto.teacher.model;

import java.io.Serializable;

/** The user's class (or organisation unit). */
public class Office implements Serializable {
    private String id;
    private String name;
    private String type;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type; }
}
