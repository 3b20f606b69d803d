package com.mireto.student.entity;

/** An unfinished chapter challenge. */
public class ChallengeRecord {
    private String id;

    public String getId() { return id; }
}
