package com.mireto.parent.entity;

/** Posted after publishing, so the feed of that scope type reloads. */
public class RefreshEvent {
    private boolean refresh;
    private int type;

    public RefreshEvent(boolean refresh, int type) {
        this.refresh = refresh;
        this.type = type;
    }

    public int getType() { return type; }
}
