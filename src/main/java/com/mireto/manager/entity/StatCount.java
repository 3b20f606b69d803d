package com.mireto.manager.entity;

/** One figure of the statistics: a role's or a school's name and its count. */
public class StatCount {
    private String name;
    private long count;

    public String getName() { return name; }
    public long getCount() { return count; }
}
