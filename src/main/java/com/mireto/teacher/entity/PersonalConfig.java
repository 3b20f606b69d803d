package com.mireto.teacher.entity;

/** One personal setting: its key (enName) and value. */
public class PersonalConfig {
    private String enName;
    private String value;

    public String getEnName() { return enName; }
    public String getValue() { return value; }
}
