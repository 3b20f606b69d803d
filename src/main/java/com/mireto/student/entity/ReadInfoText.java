package com.mireto.student.entity;

import java.util.List;

/** A piece of a paragraph's text with its marked words. */
public class ReadInfoText {
    private String text;
    private List<ReadInfoWord> words;

    public String getText() { return text; }
    public List<ReadInfoWord> getWords() { return words; }
}
