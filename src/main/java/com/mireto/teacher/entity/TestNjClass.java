/*
 * A grade with its id, name and classes; SchoolClassFragment turns classlist into one row per
 * class and skips a grade whose classlist is null.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;
import java.util.List;

/** A grade with its classes. */
public class TestNjClass implements Serializable {
    private String id;
    private String name;
    private List<TestNjChild> classlist;
    private boolean check;

    public String getId() { return id; }
    public String getName() { return name; }
    public List<TestNjChild> getClasslist() { return classlist; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
}
