package com.mireto.teacher.entity;

import java.util.List;

/** One scored part (sentence, word or phone) of a saved speech answer. */
public class VoiceChild {
    private String id;
    private String type;
    private int rank;
    private String text;
    private int score;
    private List<VoiceChild> children;

    public VoiceChild(String id, String type, int rank, String text, int score) {
        this.id = id;
        this.type = type;
        this.rank = rank;
        this.text = text;
        this.score = score;
    }

    public void setChildren(List<VoiceChild> children) { this.children = children; }
}
