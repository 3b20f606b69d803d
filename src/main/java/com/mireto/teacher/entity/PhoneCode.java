package com.mireto.teacher.entity;

/** A phonetic symbol and the drawable that shows it. */
public class PhoneCode {
    private String sym;
    private int resId;

    public PhoneCode(String sym, int resId) {
        this.sym = sym;
        this.resId = resId;
    }

    public int getResId() { return resId; }
}
