/*
 * Fetches the grouped content of one textbook and narrows each book to one resource kind. The
 * resources of all books are flattened into a single list, in the same order as the shown names,
 * so a tap position indexes straight into resources. setTagId and setFilter must be called before
 * initView, because the request URL is built there.
 */
package com.mireto.teacher.fragment.teach;

import android.text.TextUtils;
import android.view.View;

import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.util.TeachUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One subject tab of 名师课堂: the videos of the textbook (tagId), or its read-along resources when
 * the filter is "read"; a tap opens one.
 */
public class MingShiChildFragment extends TeachListFragment {
    private String tagId;
    private String filter;
    private final List<EduResource> resources = new ArrayList<>();

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    protected void initView() {
        // The shared list header is hidden for this fragment.
        view.findViewById(R.id.tea_f_list_head).setVisibility(View.GONE);
        request(Urls.URL_GET_BookContent + "?tagId=" + tagId + "&ifGroup=true", null);
    }

    @Override
    protected void onLoaded(String json) {
        List<BookContent> books = Convert.jsonToList(json, BookContent[].class);
        List<String> names = new ArrayList<>();
        // Cleared before refilling so a repeated load neither duplicates entries nor shifts
        // positions away from names.
        resources.clear();
        for (BookContent book : books) {
            // Any filter other than "read", null included, selects "video".
            TeachUtil.filterResource(book, TextUtils.equals(filter, "read") ? "read" : "video");
            for (EduResource res : book.getResources()) {
                resources.add(res);
                names.add(res.getOrigName());
            }
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        // resources holds exactly one entry per shown row, so position maps directly to the tapped
        // item.
        TeachUtil.jumpToMedia(mContext, resources.get(position));
    }
}
