package com.mireto.parent.entity;

/** A message of a Q&A thread: its sender, time, text, and pictures or video. */
public class PublicReplyEntity extends SpaceResModel {
    private String createName;
    private String createDate;
    private String msgText;

    public String getCreateName() { return createName; }
    public String getCreateDate() { return createDate; }
    public String getMsgText() { return msgText; }
}
