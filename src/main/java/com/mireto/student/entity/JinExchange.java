/*
 * Holds a word's seven inflected forms as strings set once by the constructor, with getters only.
 * It is Serializable, so it can be written out together with a serializable object that holds it.
 */
package com.mireto.student.entity;

import java.io.Serializable;

/** The inflected forms of a word: plural, past, past participle, -ing, third person, comparative, superlative. */
public class JinExchange implements Serializable {
    private String pl;
    private String past;
    private String done;
    private String ing;
    private String third;
    private String er;
    private String est;

    /**
     * The arguments follow the field order. Since all seven are Strings, swapping two of them
     * compiles without warning.
     */
    public JinExchange(String pl, String past, String done, String ing, String third, String er, String est) {
        this.pl = pl;
        this.past = past;
        this.done = done;
        this.ing = ing;
        this.third = third;
        this.er = er;
        this.est = est;
    }

    public String getPl() { return pl; }
    public String getPast() { return past; }
    public String getDone() { return done; }
    public String getIng() { return ing; }
    public String getThird() { return third; }
    public String getEr() { return er; }
    public String getEst() { return est; }
}
