package com.mireto.teacher.fragment.shouke;

/**
 * What the answering screens (StuHWListlFragment, StuHWQueListFragment, StuHWAnsFragment,
 * StuAnsCardFragment) read from the activity that holds them: StuSkActivity in class,
 * StuHWGeneralActivity for the homework tab.
 */
public interface StuHWHost {
    String getHid();

    void setHid(String hid);

    /** The question shown, from 0. */
    int getNum();

    void setNum(int num);

    /** 1 once the homework is handed in. */
    int getStatus();

    void setStatus(int status);

    /** 1 the homework list, 2 the answer card, 3 the questions, 4 one question. */
    void showStep(int step);
}
