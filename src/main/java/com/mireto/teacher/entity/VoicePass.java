package com.mireto.teacher.entity;

import com.mireto.student.entity.EduResource;

/** One pass of the speech test: its text, kind (word, sentence, paragraph) and sample audio. */
public class VoicePass {
    private String content;
    private int sort;
    private String remarks;
    private String type;
    private String alphabet;
    private String alphabetUs;
    private EduResource resource;

    public String getContent() { return content; }
    public int getSort() { return sort; }
    public String getRemarks() { return remarks; }
    public String getType() { return type; }
    public String getAlphabet() { return alphabet; }
    public String getAlphabetUs() { return alphabetUs; }
    public EduResource getResource() { return resource; }
}
