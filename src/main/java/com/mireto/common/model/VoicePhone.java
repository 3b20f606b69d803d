/*
 * Serializable leaf of the score tree: a charStr with its integer score.
 */
package com.mireto.common.model;

import java.io.Serializable;

public class VoicePhone implements Serializable {
    private String charStr;
    private int score;

    public String getCharStr() { return charStr; }
    public int getScore() { return score; }
}
