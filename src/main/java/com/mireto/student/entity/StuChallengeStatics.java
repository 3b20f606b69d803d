package com.mireto.student.entity;

/** A student's challenge count and right percentage. */
public class StuChallengeStatics {
    private int count;
    private String rightPercent;

    public int getCount() { return count; }
    public String getRightPercent() { return rightPercent; }
}
