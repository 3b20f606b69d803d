/*
 * Requests the user's default textbooks and lists each one's bookTag name. A tap starts a new
 * TeachActivity showing TeachExpandFragment, passing the book tag's id as tagId and its name as
 * title.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Intent;

import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.teacher.activity.TeachActivity;

import java.util.ArrayList;
import java.util.List;

/** 自定义: the user's textbooks; a tap opens the textbook's chapters and resources. */
public class TeachFragment extends TeachListFragment {
    /**
     * Replaced as a whole on each load; list positions index into it.
     */
    private List<ConfigureBook> books = new ArrayList<>();

    @Override
    protected void initView() {
        tv_title.setText("自定义");
        request(Urls.URL_GET_UserDefaultMateList, null);
    }

    @Override
    protected void onLoaded(String json) {
        books = Convert.jsonToList(json, ConfigureBook[].class);
        List<String> names = new ArrayList<>();
        for (ConfigureBook book : books) {
            names.add(book.getBookTag().getName());
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        Intent intent = new Intent(mContext, TeachActivity.class);
        intent.putExtra("fragment", "TeachExpandFragment");
        // These extra names are the ones TeachExpandFragment reads through extra().
        intent.putExtra("tagId", books.get(position).getBookTag().getId());
        intent.putExtra("title", books.get(position).getBookTag().getName());
        startActivity(intent);
    }
}
