/*
 * A serializable video record with id, name and vkname, readable through getters only.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/** A vendor video of a resource. */
public class WYTResource implements Serializable {
    private String id;
    private String vkname;
    private String name;

    public String getId() { return id; }
    public String getVkname() { return vkname; }
    public String getName() { return name; }
}
