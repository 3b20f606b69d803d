/*
 * Holds one message string, readable only through its getter.
 */
package com.mireto.common.model;

public class ErrorModel {
    private String message;

    public String getMessage() { return message; }
}
