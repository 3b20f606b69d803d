package com.mireto.student.entity;

import java.io.Serializable;

/** A dictionary entry of a word, handed to WordJinActivity. */
public class JinSanFullModel implements Serializable {
}
