/*
 * Built in one constructor call and never changed after that, since there are no setters.
 */
package com.mireto.common.model;

/** One tab of TbSelector: title, text colours and icons for the normal and pressed state. */
public class TbSelecterInfo {
    private String title;
    private int defColor;
    private int pressColor;
    private int norIconRes;
    private int selIconRes;

    /**
     * Argument order is title, default colour, pressed colour, normal icon, selected icon; the
     * last four are all ints, so swapping two of them still compiles.
     */
    public TbSelecterInfo(String title, int defColor, int pressColor, int norIconRes, int selIconRes) {
        this.title = title;
        this.defColor = defColor;
        this.pressColor = pressColor;
        this.norIconRes = norIconRes;
        this.selIconRes = selIconRes;
    }

    public String getTitle() { return title; }
    public int getDefColor() { return defColor; }
    public int getPressColor() { return pressColor; }
    public int getNorIconRes() { return norIconRes; }
    public int getSelIconRes() { return selIconRes; }
}
