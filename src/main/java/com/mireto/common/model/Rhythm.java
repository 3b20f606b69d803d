/*
 * Serializable group of four integer scores, overall, sense, stress and tone, read through getters
 * only.
 */
package com.mireto.common.model;

import java.io.Serializable;

public class Rhythm implements Serializable {
    private int overall;
    private int sense;
    private int stress;
    private int tone;

    public int getOverall() { return overall; }
    public int getSense() { return sense; }
    public int getStress() { return stress; }
    public int getTone() { return tone; }
}
