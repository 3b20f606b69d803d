package com.mireto.parent.entity;

/** Posted after an answer is rated, so the Q&A list reloads. */
public class RefreshAnswerEvent {
    private int type;

    public RefreshAnswerEvent(int type) { this.type = type; }
}
