package com.mireto.parent.entity;

/** Posted with 1 when the class feedback list must reload. */
public class RefreshFileEvent {
    private int refresh;

    public RefreshFileEvent(int refresh) { this.refresh = refresh; }

    public int getRefresh() { return refresh; }
}
