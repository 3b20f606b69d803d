package com.mireto.teacher.fragment.teach;

/** TeachActivity screen 3, 名师推荐 (back to 名师课堂). */
public class RemmandFragment extends TeachListFragment {

    @Override
    protected void initView() {
        tv_title.setText("名师推荐");
    }
}
