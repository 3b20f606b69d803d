package com.mireto.parent.entity;

/** A public space found by the space search. */
public class SearchPublicModel {
    private String id;
    private String name;
    private int followState;

    public String getId() { return id; }
    public String getName() { return name; }
    public int getFollowState() { return followState; }
}
