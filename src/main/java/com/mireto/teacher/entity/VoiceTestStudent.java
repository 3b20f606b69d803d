/*
 * Holds one saved speech answer: its reference text, the overall score and the pron, integrity,
 * accuracy, fluency and rhythm scores, a pass flag, a weight and its scored parts as a VoiceChild
 * list.
 */
package com.mireto.teacher.entity;

import java.util.List;

/** A student's saved speech answer with its scores and the scored parts. */
public class VoiceTestStudent {
    private String id;
    private String type;
    private int rank;
    private String refText;
    private int overall;
    private int pron;
    private int integrity;
    private int accuracy;
    private int fluency;
    private int rhythm;
    private boolean pass;
    private float weight;
    private List<VoiceChild> children;

    /**
     * Every value except children is fixed here; children stays null until setChildren attaches
     * the parts.
     */
    public VoiceTestStudent(String id, String type, int rank, String refText, int overall, int pron, int integrity,
                            int accuracy, int fluency, int rhythm, boolean pass, float weight) {
        this.id = id;
        this.type = type;
        this.rank = rank;
        this.refText = refText;
        this.overall = overall;
        this.pron = pron;
        this.integrity = integrity;
        this.accuracy = accuracy;
        this.fluency = fluency;
        this.rhythm = rhythm;
        this.pass = pass;
        this.weight = weight;
    }

    public void setChildren(List<VoiceChild> children) { this.children = children; }
}
