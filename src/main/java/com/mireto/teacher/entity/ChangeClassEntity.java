/*
 * A read-only holder of a class id, name, oid and an ifDefault flag. It has no setters and no
 * constructor that takes values.
 */
package com.mireto.teacher.entity;

public class ChangeClassEntity {
    private String classId;
    private String className;
    private String oid;
    private boolean ifDefault;

    public String getClassId() { return classId; }
    public String getClassName() { return className; }
    public String getOid() { return oid; }
    public boolean isIfDefault() { return ifDefault; }
}
