/*
 * Serializable word entry inside VoiceDetail.words: text, integer score, begin and end indexes,
 * and its VoicePhone list in phns.
 */
package com.mireto.common.model;

import java.io.Serializable;
import java.util.List;

public class VoiceWord implements Serializable {
    private String text;
    private int score;
    private int beginindex;
    private int endindex;
    private List<VoicePhone> phns;

    public String getText() { return text; }
    public int getScore() { return score; }
    public int getBeginindex() { return beginindex; }
    public int getEndindex() { return endindex; }
    public List<VoicePhone> getPhns() { return phns; }
}
