package com.mireto.teacher.model;

import java.io.Serializable;

/**
 * Serializable pair of company id and name, exposed only through getters.
 */
public class Company implements Serializable {
    private String id;
    private String name;

    public String getId() { return id; }
    public String getName() { return name; }
}
