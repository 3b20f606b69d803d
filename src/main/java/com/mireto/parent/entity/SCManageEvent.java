/*
 * One event type serves two pickers. The school constructor leaves childList null, and the class
 * constructor leaves the school id and name null, so a receiver tells them apart by which one is
 * null.
 */
package com.mireto.parent.entity;

import com.mireto.teacher.entity.TestNjChild;

import java.util.List;

/** Posted by the school management pickers: a new school, or the classes picked. */
public class SCManageEvent {
    private String schoolId;
    private String schoolName;
    private List<TestNjChild> childList;

    public SCManageEvent(String schoolId, String schoolName) {
        this.schoolId = schoolId;
        this.schoolName = schoolName;
    }

    public SCManageEvent(List<TestNjChild> childList) { this.childList = childList; }

    public String getSchoolId() { return schoolId; }
    public String getSchoolName() { return schoolName; }
    public List<TestNjChild> getChildList() { return childList; }
}
