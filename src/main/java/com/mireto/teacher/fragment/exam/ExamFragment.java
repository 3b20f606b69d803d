package com.mireto.teacher.fragment.exam;

import com.mireto.common.internet.Urls;
import com.mireto.teacher.fragment.HomeWorkFragment;

/**
 * The teacher's exam list, a tab of MixFragment; listed as the homework is.
 */
public class ExamFragment extends HomeWorkFragment {

    @Override
    protected String listUrl() {
        return Urls.URL_GET_ExaminationByTeacherId;
    }
}
