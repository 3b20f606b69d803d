/*
 * Carries one scoring result: rank, overall, integrity, accuracy and pronunciation scores, nested
 * fluency and rhythm objects, and a per-word detail list. The class exposes these through getters
 * only and has no setters or constructor.
 */
package com.mireto.common.model;

import java.io.Serializable;
import java.util.List;

public class VoiceAttResult implements Serializable {

    private static final long serialVersionUID = 5388611893110076619L;

    private int rank;//等级
    private int overall;//综合分数
    private int integrity;//完整度
    private int accuracy;//准确度
    private Fluency fluency;
    private Rhythm rhythm;
    private int pron;//发音分
    private List<VoiceDetail> details;//单词音素音调信息

    public int getRank() {
        return rank;
    }

    public int getOverall() {
        return overall;
    }

    public int getIntegrity() {
        return integrity;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public Fluency getFluency() {
        return fluency;
    }

    public Rhythm getRhythm() {
        return rhythm;
    }

    /**
     * Each flattened fluency and rhythm getter returns 0 when its nested object is null, so a 0
     * here may mean the part was absent rather than scored zero.
     */
    public int getFluencyScore() {
        return fluency != null ? fluency.getOverall() : 0;
    }

    public int getFluencyPause() {
        return fluency != null ? fluency.getPause() : 0;
    }

    public int getFluencySpeed() {
        return fluency != null ? fluency.getSpeed() : 0;
    }

    public int getRhythmScore() {
        return rhythm != null ? rhythm.getOverall() : 0;
    }

    public int getRhythmSense() {
        return rhythm != null ? rhythm.getSense() : 0;
    }

    public int getRhythmStress() {
        return rhythm != null ? rhythm.getStress() : 0;
    }

    public int getRhythmTone() {
        return rhythm != null ? rhythm.getTone() : 0;
    }

    public int getPron() {
        return pron;
    }

    /**
     * Returns the held list itself, so changes the caller makes show up in this object.
     */
    public List<VoiceDetail> getDetails() {
        return details;
    }
}
