package com.mireto.student.entity;

/** One page of the read-along pager: its kind ("pureText" or "boxue"), text size and background mode. */
public class DianduPageEntity {
    private String kind;
    private int size;
    private int backMode;

    public DianduPageEntity(String kind, int size, int backMode) {
        this.kind = kind;
        this.size = size;
        this.backMode = backMode;
    }

    public String getKind() { return kind; }
    public int getSize() { return size; }
    public int getBackMode() { return backMode; }
}
