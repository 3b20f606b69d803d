/*
 * An exam reply: questions arrive as a paged list of sections, each holding its own questions,
 * next to the offline sitting records. Either is null when absent.
 */
package com.mireto.student.entity;

import com.mireto.common.model.PageModel;

import java.util.List;

/** An exam: its sections and, offline, its records. */
public class StuExaminationModel {
    private PageModel<List<StuExaminationItem>> questionList;
    private List<ExamRecord> stu_exam_record;

    public PageModel<List<StuExaminationItem>> getQuestionList() { return questionList; }
    /**
     * The getter keeps the JSON key's name stu_exam_record.
     */
    public List<ExamRecord> getStu_exam_record() { return stu_exam_record; }
}
