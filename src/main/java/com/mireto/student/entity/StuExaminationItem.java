package com.mireto.student.entity;

import java.util.List;

/** A section of an exam with its questions. */
public class StuExaminationItem {
    private List<StuQueItem> questionItems;

    public List<StuQueItem> getQuestionItems() { return questionItems; }
}
