package com.mireto.student.entity;

/** A textbook tag (subject, book, publisher or class) with its icon. */
public class SubjectTag {
    private String id;
    private String name;
    private EduResource resource;

    public String getId() { return id; }
    public String getName() { return name; }
    public EduResource getResource() { return resource; }
}
