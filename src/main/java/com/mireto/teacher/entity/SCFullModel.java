/*
 * Holds a teacher's school id and name, a class id and name, and the teacher's class list; classId
 * and className have setters only, so only the school fields and the list are read back.
 */
package com.mireto.teacher.entity;

import java.util.List;

/** A teacher's school, default class and classes. */
public class SCFullModel {
    private String schoolId;
    private String schoolName;
    private String classId;
    private String className;
    /**
     * Each TeaClassInfo pairs a class id with its name; the getter hands back this same list
     * object.
     */
    private List<TeaClassInfo> teacherClasses;

    public String getSchoolId() { return schoolId; }
    public void setSchoolId(String schoolId) { this.schoolId = schoolId; }
    public String getSchoolName() { return schoolName; }
    public void setSchoolName(String schoolName) { this.schoolName = schoolName; }
    public void setClassId(String classId) { this.classId = classId; }
    public void setClassName(String className) { this.className = className; }
    public List<TeaClassInfo> getTeacherClasses() { return teacherClasses; }
}
