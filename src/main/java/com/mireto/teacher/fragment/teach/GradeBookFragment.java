/*
 * Shows the names of the books the host TeachActivity already holds, under the host's grade name,
 * without any request of its own.
 */
package com.mireto.teacher.fragment.teach;

import com.mireto.teacher.entity.BookContent;

import java.util.ArrayList;
import java.util.List;

/** TeachActivity screen 4 (back to 名师课堂): the host's grade name and books. */
public class GradeBookFragment extends TeachListFragment {

    @Override
    protected void initView() {
        tv_title.setText(act.getGradeName());
    }

    @Override
    protected void onShow() {
        List<String> names = new ArrayList<>();
        // A null book list leaves the list empty instead of failing.
        if (act.getBooks() != null) {
            for (BookContent book : act.getBooks()) {
                names.add(book.getName());
            }
        }
        show(names, android.R.layout.simple_list_item_1);
    }
}
