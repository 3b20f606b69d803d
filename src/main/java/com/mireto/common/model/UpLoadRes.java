/*
 * Holds one id string, readable only through its getter.
 */
package com.mireto.common.model;

public class UpLoadRes {
    private String id;

    public String getId() { return id; }
}
