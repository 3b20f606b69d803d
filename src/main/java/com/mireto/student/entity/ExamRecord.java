package com.mireto.student.entity;

/** One sitting of an offline exam. */
public class ExamRecord {
    private String id;

    public String getId() { return id; }
}
