package com.mireto.student.entity;

/** A textbook dispatched to the user: its book, subject, publisher and class tags. */
public class ConfigureBook {
    private SubjectTag bookTag;
    private SubjectTag subjectTag;
    private SubjectTag publisherTag;
    private SubjectTag classTag;

    public SubjectTag getBookTag() { return bookTag; }
    public SubjectTag getSubjectTag() { return subjectTag; }
    public SubjectTag getPublisherTag() { return publisherTag; }
    public SubjectTag getClassTag() { return classTag; }
}
