package com.mireto.parent.entity;

/** Posted when an avatar upload ends; "修改成功" on success. */
public class HeadUpLoadEvent {
    private String message;

    public HeadUpLoadEvent(String message) { this.message = message; }

    public String getMessage() { return message; }
}
