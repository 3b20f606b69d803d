/*
 * Serializable group of three integer scores, overall, pause and speed, read through getters only.
 */
package com.mireto.common.model;

import java.io.Serializable;

public class Fluency implements Serializable {
    private int overall;
    private int pause;
    private int speed;

    public int getOverall() { return overall; }
    public int getPause() { return pause; }
    public int getSpeed() { return speed; }
}
