package com.mireto.manager.entity;

/** A school of an area. */
public class AreaModel {
    private String id;
    private String name;

    public String getId() { return id; }
    public String getName() { return name; }
}
