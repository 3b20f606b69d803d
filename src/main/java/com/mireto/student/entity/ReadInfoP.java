/*
 * One paragraph as the server sends it: id, language, audio path, texts and hornStatus. It also
 * carries client-side fields that have setters: index, playing, the follow-read flag and score.
 * Primitive fields stay 0 or false until set.
 */
package com.mireto.student.entity;

import java.util.List;

/** A paragraph of a read-along page with its audio and play state. */
public class ReadInfoP {
    private String id;
    private String language;
    private String fullPath;
    private int hornStatus;
    /**
     * May be null when the reply carries no texts for the paragraph.
     */
    private List<ReadInfoText> texts;
    private int index;
    private boolean playing;
    private boolean fllowRead;
    private int overallScore;

    public String getId() { return id; }
    public String getLanguage() { return language; }
    public String getFullPath() { return fullPath; }
    public int getHornStatus() { return hornStatus; }
    public List<ReadInfoText> getTexts() { return texts; }
    public int getIndex() { return index; }
    /**
     * One of the client-side setters: the server's values for these fields are overwritten here.
     */
    public void setIndex(int index) { this.index = index; }
    public boolean isPlaying() { return playing; }
    public void setPlaying(boolean playing) { this.playing = playing; }
    public boolean isFllowRead() { return fllowRead; }
    public void setFllowRead(boolean fllowRead) { this.fllowRead = fllowRead; }
    public int getOverallScore() { return overallScore; }
    public void setOverallScore(int overallScore) { this.overallScore = overallScore; }
}
