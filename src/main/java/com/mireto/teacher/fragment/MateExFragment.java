/*
 * Loads the textbooks once and shows them as a single-choice list with the stored default ticked.
 * A tap sends that book as the DefaultBook setting. Once a book has been tapped, bookId is set and
 * onLoaded treats replies as the set-default result: it saves the book locally and posts
 * MaterialEvent.
 */
package com.mireto.teacher.fragment;

import android.text.TextUtils;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lzy.okgo.model.HttpParams;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.BookModel;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.MaterialEvent;
import com.mireto.student.entity.ConfigureBook;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 教材管理: the textbooks; tapping one makes it the default textbook.
 */
public class MateExFragment extends TeaListFragment {
    private List<ConfigureBook> books = new ArrayList<>();
    /**
     * Set before the update request so onLoaded can recognise its reply.
     */
    private String bookId, bookName;

    @Override
    protected void initView() {
        tv_title.setText("教材管理");
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        request(Urls.URL_GET_UserDefaultMateList, null);
    }

    @Override
    protected void onLoaded(String json) {
        if (bookId != null) { // the reply to setting the default
            SharedPreferencesUtil.putString(mContext, "DefaultMaterial", bookId);
            SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", bookName);
            EventBus.getDefault().post(new MaterialEvent(bookId, bookName));
            ToastUtil.showShortToast("已设为默认教材");
            return;
        }
        List<ConfigureBook> list = Convert.jsonToList(json, ConfigureBook[].class);
        List<String> names = new ArrayList<>();
        if (list != null) {
            books.addAll(list);
        }
        for (ConfigureBook book : books) {
            // Each row shows the book's bookTag name in list order, so a position maps back into
            // books.
            names.add(book.getBookTag().getName());
        }
        show(names, android.R.layout.simple_list_item_single_choice);
        // Ticks exactly the rows whose bookTag id equals the stored DefaultMaterial and unticks
        // the others.
        String defaultId = SharedPreferencesUtil.getString(mContext, "DefaultMaterial");
        for (int i = 0; i < books.size(); i++) {
            lv.setItemChecked(i, TextUtils.equals(books.get(i).getBookTag().getId(), defaultId));
        }
    }

    @Override
    protected void onItem(int position) {
        bookId = books.get(position).getBookTag().getId();
        bookName = books.get(position).getBookTag().getName();
        HttpParams params = new HttpParams();
        params.put("enName", "DefaultBook");
        // The value is the JSON of a BookModel built from the tapped book's id and name.
        params.put("value", new Gson().toJson(new BookModel(bookId, bookName)));
        request(Urls.URL_GET_MateConfigUpdate, params);
    }
}
