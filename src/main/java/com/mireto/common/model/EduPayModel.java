/*
 * Carries an item's id, name and two integer prices, rawPriPrice and rawNormalPrice, read through
 * getters; only reflection sets them.
 */
package com.mireto.common.model;

/** One renewal item; prices in fen. */
public class EduPayModel {
    private String id;
    private String name;
    private int rawPriPrice;
    private int rawNormalPrice;

    public String getId() { return id; }
    public String getName() { return name; }
    public int getRawPriPrice() { return rawPriPrice; }
    public int getRawNormalPrice() { return rawNormalPrice; }
}
