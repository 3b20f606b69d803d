package com.mireto.student.entity;

/** A marked word of a text ("words", "idea", "brief" or "translation"). */
public class ReadInfoWord {
    private String text;
    private String type;
    private int index;
    private int wordIndex;

    public String getText() { return text; }
    public String getType() { return type; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getWordIndex() { return wordIndex; }
    public void setWordIndex(int wordIndex) { this.wordIndex = wordIndex; }
}
