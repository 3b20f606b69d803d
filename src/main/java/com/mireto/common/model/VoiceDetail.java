/*
 * Serializable score entry for one span of text: the text and charStr, an integer score, begin and
 * end indexes, and nested VoiceWord and VoicePhone lists. Both element types are also
 * Serializable, so the whole tree serializes.
 */
package com.mireto.common.model;

import java.io.Serializable;
import java.util.List;

public class VoiceDetail implements Serializable {
    private String text;
    private String charStr;
    private int score;
    private int beginindex;
    private int endindex;
    private List<VoiceWord> words;
    private List<VoicePhone> phone;

    public String getText() { return text; }
    public String getCharStr() { return charStr; }
    public int getScore() { return score; }
    public int getBeginindex() { return beginindex; }
    public int getEndindex() { return endindex; }
    public List<VoiceWord> getWords() { return words; }
    public List<VoicePhone> getPhone() { return phone; }
}
