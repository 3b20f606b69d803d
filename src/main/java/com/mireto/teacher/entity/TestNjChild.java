package com.mireto.teacher.entity;

import java.io.Serializable;

/** A class of a grade; oid is its numeric code. */
public class TestNjChild implements Serializable {
    private String id;
    private String name;
    private int oid;
    private boolean check;

    public String getId() { return id; }
    public String getName() { return name; }
    public int getOid() { return oid; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
}
