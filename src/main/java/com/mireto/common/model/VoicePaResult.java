/*
 * Score set held in VoiceParaResult.result: six integer scores (overall, integrity, fluency, pron,
 * accuracy and rhythm) plus a list of VoiceDetail entries. Unlike those entries, it is not
 * Serializable.
 */
package com.mireto.common.model;

import java.util.List;

public class VoicePaResult {
    private int overall;
    private int integrity;
    private int fluency;
    private int pron;
    private int accuracy;
    private int rhythm;
    private List<VoiceDetail> details;

    public int getOverall() { return overall; }
    public int getIntegrity() { return integrity; }
    public int getFluency() { return fluency; }
    public int getPron() { return pron; }
    public int getAccuracy() { return accuracy; }
    public int getRhythm() { return rhythm; }
    public List<VoiceDetail> getDetails() { return details; }
}
