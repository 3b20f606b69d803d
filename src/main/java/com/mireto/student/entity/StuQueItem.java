package com.mireto.student.entity;

import android.text.Spanned;

/** A question of an exam: its HTML content and, once its images are set up, the styled text. */
public class StuQueItem {
    private String content;
    private transient Spanned spanContent;

    public String getContent() { return content; }
    public Spanned getSpanContent() { return spanContent; }
    public void setSpanContent(Spanned spanContent) { this.spanContent = spanContent; }
}
