package com.mireto.student.entity;

import android.text.Spanned;

/** A question of an exam: its HTML content, the student's answer and, once its images are set up, the styled text. */
public class StuQueItem {
    private String id;
    private String content;
    private String answer;
    private transient Spanned spanContent;

    public String getId() { return id; }
    public String getContent() { return content; }
    public String getAnswer() { return answer; }
    public Spanned getSpanContent() { return spanContent; }
    public void setSpanContent(Spanned spanContent) { this.spanContent = spanContent; }
}
