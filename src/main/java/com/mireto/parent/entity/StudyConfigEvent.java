package com.mireto.parent.entity;

/** Posted with the ids of the apps the user put on the study tab, in order. */
public class StudyConfigEvent {
    private String[] attIds;

    public StudyConfigEvent(String[] attIds) { this.attIds = attIds; }

    public String[] getAttIds() { return attIds; }
}
