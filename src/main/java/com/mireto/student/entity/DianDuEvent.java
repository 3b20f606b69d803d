package com.mireto.student.entity;

/** Asks the read-along screen to reload a sound page (pageNo is 1-based). */
public class DianDuEvent {
    private int pageNo;

    public DianDuEvent(int pageNo) { this.pageNo = pageNo; }

    public int getPageNo() { return pageNo; }
}
