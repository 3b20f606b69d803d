package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.BookModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.MaterialEvent;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.teacher.callback.EduCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 教材管理: the user's textbooks; tapping one makes it the default textbook.
 */
public class MateExFragment extends Fragment {
    private Context mContext;
    private View view;
    private ListView lv;
    private List<ConfigureBook> books = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_list, container, false);
            View head = view.findViewById(R.id.tea_f_list_head);
            ((TextView) head.findViewById(R.id.edu_v_headview_title)).setText("教材管理");
            StatusBarUtil.setPaddingSmart(mContext, head);
            head.findViewById(R.id.edu_v_headview_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            lv = view.findViewById(R.id.tea_f_list_view);
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    setDefault(books.get(position));
                }
            });
            initDatas();
        }
        return view;
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        OkGo.<String>get(Urls.URL_GET_UserDefaultMateList).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                if (ConnectUtil.checkError(mContext, response.body(), "请求失败")) {
                    return;
                }
                List<ConfigureBook> list = Convert.jsonToList(response.body(), ConfigureBook[].class);
                books.clear();
                List<String> names = new ArrayList<>();
                if (list != null) {
                    books.addAll(list);
                }
                String defaultId = SharedPreferencesUtil.getString(mContext, "DefaultMaterial");
                for (ConfigureBook book : books) {
                    names.add(book.getBookTag().getName());
                }
                lv.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, names));
                for (int i = 0; i < books.size(); i++) {
                    if (TextUtils.equals(books.get(i).getBookTag().getId(), defaultId)) {
                        lv.setItemChecked(i, true);
                    }
                }
            }
        });
    }

    private void setDefault(ConfigureBook book) {
        final String bookId = book.getBookTag().getId();
        final String bookName = book.getBookTag().getName();
        HttpParams params = new HttpParams();
        params.put("enName", "DefaultBook");
        params.put("value", new Gson().toJson(new BookModel(bookId, bookName)));
        OkGo.<String>post(Urls.URL_GET_MateConfigUpdate).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                if (!ConnectUtil.checkStatus(mContext, response.body(), "设置失败")) {
                    SharedPreferencesUtil.putString(mContext, "DefaultMaterial", bookId);
                    SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", bookName);
                    EventBus.getDefault().post(new MaterialEvent(bookId, bookName));
                    ToastUtil.showShortToast("已设为默认教材");
                }
            }
        });
    }
}
