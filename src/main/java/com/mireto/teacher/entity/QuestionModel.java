package com.mireto.teacher.entity;

import java.io.Serializable;

/** A homework question, shared by the homework screens of StuHWGeneralActivity. */
public class QuestionModel implements Serializable {
}
