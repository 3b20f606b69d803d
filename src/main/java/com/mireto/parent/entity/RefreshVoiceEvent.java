package com.mireto.parent.entity;

/** Posted after a speech test answer is saved. */
public class RefreshVoiceEvent {
    private boolean refresh;
    private int type;

    public RefreshVoiceEvent(boolean refresh, int type) {
        this.refresh = refresh;
        this.type = type;
    }
}
