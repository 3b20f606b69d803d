/*
 * Loads the textbook for the tagId extra and flattens it into a three-level list. Each book comes
 * first, then its resources indented four spaces, then any child resources indented eight. rows
 * keeps the object behind each shown name in the same order, so onItem finds the tapped object by
 * position and opens only leaf items. The title, tagId and filter all come from the host's extras.
 */
package com.mireto.teacher.fragment.teach;

import android.text.TextUtils;

import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.student.entity.EduChildResource;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.util.TeachUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of the textbook (extra tagId) with their resources and groups, kept by the extra
 * filter; a tap on a resource opens it.
 */
public class TeachExpandFragment extends TeachListFragment {
    private final List<Object> rows = new ArrayList<>();

    @Override
    protected void initView() {
        String title = extra("title");
        // A missing or empty title falls back to "同步资源".
        tv_title.setText(TextUtils.isEmpty(title) ? "同步资源" : title);
        request(Urls.URL_GET_BookContent + "?tagId=" + extra("tagId") + "&ifGroup=true", null);
    }

    @Override
    protected void onLoaded(String json) {
        List<BookContent> books = Convert.jsonToList(json, BookContent[].class);
        List<String> names = new ArrayList<>();
        // Cleared before refilling so rows and names stay aligned after a repeated load.
        rows.clear();
        for (BookContent book : books) {
            // Both helpers receive the same filter extra: filterResource runs first, then
            // addPhotoGroup.
            TeachUtil.filterResource(book, extra("filter"));
            TeachUtil.addPhotoGroup(book, extra("filter"));
            rows.add(book);
            names.add(book.getName());
            for (EduResource res : book.getResources()) {
                rows.add(res);
                names.add("    " + res.getOrigName());
                // A null child list marks the resource as a leaf.
                if (res.getChildResource() != null) {
                    for (EduChildResource child : res.getChildResource()) {
                        rows.add(child);
                        names.add("        " + child.getOrigName());
                    }
                }
            }
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        Object row = rows.get(position);
        // Example: with rows [book, resA without children, resB with children, childB1], tapping 1
        // opens resA and tapping 3 opens childB1. Tapping 0 or 2 does nothing.
        if (row instanceof EduResource && ((EduResource) row).getChildResource() == null) {
            TeachUtil.jumpToMedia(mContext, (EduResource) row);
        } else if (row instanceof EduChildResource) {
            TeachUtil.jumpToMedia(mContext, (EduChildResource) row);
        }
    }
}
