/*
 * Shows a textbook's chapter list so a student can choose chapters and start a practice challenge.
 * On each resume it first asks the server for an unfinished challenge: if one exists, a hint
 * offers to resume it; otherwise it loads the user's configured textbooks, settles on a default
 * one, and fetches that book's chapter tree. Tapping a chapter checks every listed entry from the
 * top through the tapped one, and submit sends their ids to StuChallengeActivity as a comma list.
 * The dropdown, or a MaterialEvent on the EventBus, changes the selected book, which is saved on
 * the server and in preferences before the chapters reload. State is shared through the chapters
 * list (shown by the adapter), the books list (shown by dropPop) and defaultBookId.
 */
package com.mireto.student.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.BookModel;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.LoadingHintView;
import com.mireto.parent.entity.MaterialEvent;
import com.mireto.student.activity.StuChallengeActivity;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.student.adapter.StuCBookAdapter;
import com.mireto.student.entity.ChallengeRecord;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.student.entity.StuChallengeStatics;
import com.mireto.student.entity.SubjectTag;
import com.mireto.student.view.DropStudyView;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StuChallengeFragment extends Fragment {
    private Activity act;
    private Context mContext;
    private View view;
    private LinearLayout ll_headview;
    private LinearLayout ll_topWindow;
    private ListView listView;
    private ImageView imv_back;
    private TextView tv_title;
    private TextView tv_rightPercent;
    private TextView tv_submit;
    private TextView tv_num;
    /**
     * Id of the unfinished challenge returned by getExistChallenge, or null when there is none;
     * the hint click uses it to choose between resuming and opening textbook setup.
     */
    public String recordId;
    private TextView tv_right;
    private TextView tv_topTitle;
    private LoadingHintView loading;
    private StuCBookAdapter adapter;
    /**
     * Flattened chapter entries built by initTitle; the adapter is created over this list and is
     * given it again through setDatas after each change.
     */
    private List<BookContent> chapters = new ArrayList<>();
    /**
     * Ids of the entries checked by the last chapter tap, in list order; submit joins them.
     */
    private List<String> bookIds = new ArrayList<>();
    /**
     * Dropdown entries, rebuilt by dealConfiguration with the "modify" entry last; changes reach
     * dropPop through setDatas.
     */
    private List<CheckEntity> books = new ArrayList<>();
    private DropStudyView dropPop;
    /**
     * Selected textbook id, first read from preferences in initView and later replaced by events
     * and by setConfig; empty or "please" is treated as no book.
     */
    private String defaultBookId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the click handlers and network callbacks, which all use act or mContext.
        act = getActivity();
        mContext = context;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a challenge checks again for an unfinished one
        // before the chapters reload, and the count and percentage follow the committed one.
        getExistChallenge();
        // Runs alongside getExistChallenge with no ordering between the two requests, so the
        // statistics fill in whenever their response arrives.
        getStats();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per fragment instance and reused, so initView, including the
        // EventBus registration, runs only once.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_stu_challenge, container, false);
            initView();
        }
        return view;
    }

    /**
     * Delivered on the main thread after initView has registered the fragment. defaultBookId is
     * overwritten even with an empty id, but only a non-empty id reloads the chapters and marks
     * the last dropdown entry, which is the "modify" entry after dealConfiguration. On an empty
     * books list, get(-1) throws, and the catch keeps that from leaving the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookEvent(MaterialEvent event) {
        String bookId = event.getBookId();
        defaultBookId = bookId;
        if (!TextUtils.isEmpty(bookId)) {
            initPlaceHolder();
            initDatas(bookId);
            for (CheckEntity book : books) {
                book.setCheck(false);
            }
            if (tv_topTitle != null) {
                tv_topTitle.setText(event.getBookName());
            }
            try {
                books.get(books.size() - 1).setCheck(true);
                dropPop.setDatas(books);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the views, attaches the adapter and creates dropPop before setClick runs, because
     * setClick installs listeners on all of them.
     */
    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_stu_challenge);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("同步练习");
        tv_right.setText("切换");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        // The back arrow is made visible only inside StuHWGeneralActivity; elsewhere the layout's
        // own visibility applies.
        if (act instanceof StuHWGeneralActivity) {
            imv_back.setVisibility(View.VISIBLE);
        }
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        listView = (ListView) view.findViewById(R.id.edu_f_stu_challenge_list);
        adapter = new StuCBookAdapter(mContext, chapters);
        listView.setAdapter(adapter);
        ll_topWindow = (LinearLayout) view.findViewById(R.id.edu_f_stu_topwindow);
        tv_topTitle = (TextView) view.findViewById(R.id.edu_f_challenge_title);
        loading = (LoadingHintView) view.findViewById(R.id.edu_f_challenge_loadinghint);
        tv_submit = (TextView) view.findViewById(R.id.edu_f_stu_challenge_submit);
        tv_num = (TextView) view.findViewById(R.id.edu_f_challenge_num);
        tv_rightPercent = (TextView) view.findViewById(R.id.edu_f_challenge_rightpercent);
        defaultBookId = SharedPreferencesUtil.getString(mContext, "DefaultMaterial");
        // Only index 0 (colorPrimary) is read, with Color.GREEN if it does not resolve; recycle
        // releases the array once that value is copied out.
        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        int headColor = typedArray.getColor(0, Color.GREEN);
        typedArray.recycle();
        dropPop = new DropStudyView(act, books, headColor);
        dropPop.setWidth(180);
        EventBus.getDefault().register(this);
        setClick();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no configured textbooks, the switch button opens textbook setup instead of
                // an empty dropdown.
                if (books.isEmpty()) {
                    jumpTo("AddCollectFragment");
                    return;
                }
                dropPop.showAsDropRight(v);
            }
        });

        dropPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity book) {
                if (book != null) {
                    String bookId = book.getId();
                    String bookName = book.getNickName();
                    if (!TextUtils.isEmpty(bookId)) {
                        // "modify" is the trailing custom entry appended by dealConfiguration;
                        // choosing it opens setup, while any other entry is saved as the new
                        // default.
                        if (TextUtils.equals(bookId, "modify")) {
                            jumpTo("AddCollectFragment");
                        } else {
                            setConfig(bookId, bookName);
                        }
                    }
                }
            }
        });

        adapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object item) {
                // Checks entries with a level other than 0 from the start up to and including the
                // tapped one, then unchecks everything after it. Example: for entries [A(1), B(2),
                // C(2), D(1), E(2)], tapping C checks A, B and C, breaks with n = 3, unchecks D
                // and E, and leaves bookIds = [A, B, C].
                if(item instanceof BookContent){
                    BookContent tapped = (BookContent) item;
                    int n = 0;
                    bookIds.clear();
                    for (int i = 0; i < chapters.size(); i++) {
                        BookContent book = chapters.get(i);
                        if (book.getLevel() != 0) {
                            book.setCheck(true);
                            bookIds.add(book.getId());
                        }
                        if (TextUtils.equals(book.getId(), tapped.getId())) {
                            n = i + 1;
                            break;
                        }
                    }
                    for (int j = n; j < chapters.size(); j++) {
                        chapters.get(j).setCheck(false);
                    }
                    adapter.setDatas(chapters);
                }
            }
        });

        ll_topWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does something only when the host is StuHWGeneralActivity, which is
                // asked to switch fragments.
                if (act instanceof StuHWGeneralActivity) {
                    ((StuHWGeneralActivity) act).switchFragment(6);
                }
            }
        });

        tv_topTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo("AddCollectFragment");
            }
        });
        loading.setHintClick(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // The hint covers two states: with a recordId it resumes that challenge, and
                // otherwise, after the "set a default textbook" hint, it opens setup.
                if (TextUtils.isEmpty(recordId)) {
                    jumpTo("AddCollectFragment");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, StuChallengeActivity.class);
                    intent.putExtra("recordId", recordId);
                    mContext.startActivity(intent);
                }
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the list with a trailing comma and then trims it, so [x, y] gives "x,y,"
                // and then "x,y". An empty bookIds list leaves "", which shows the pick-a-chapter
                // toast instead.
                String bookId = "";
                for (String id : bookIds) {
                    bookId += id + ",";
                }
                if (!TextUtils.isEmpty(bookId)) {
                    bookId = bookId.substring(0, bookId.length() - 1);
                    Intent intent = new Intent();
                    intent.setClass(mContext, StuChallengeActivity.class);
                    intent.putExtra("bookIds", bookId);
                    mContext.startActivity(intent);
                } else {
                    ToastUtil.showShortToast("请选择章节");
                }
            }
        });
    }

    /**
     * 获取未完成的挑战
     */
    private void getExistChallenge() {
        // When offline, only the toast appears; nothing reloads and recordId keeps its previous
        // value.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String url = Urls.URL_GET_ExistChallenge;
            // The raw body is read in convertResponse, and an empty string is the server's way of
            // saying no challenge is pending.
            OkGo.<String>get(url)//
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new AbsCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            // A non-empty body means an unfinished challenge exists. Its id is
                            // kept so the hint click can resume it. An empty body clears it and
                            // falls through to loading the configured textbook.
                            if (!TextUtils.isEmpty(body)) {
                                loading.showHint("尚有未完成挑战，请继续挑战");
                                ChallengeRecord record = Convert.fromJson(body, ChallengeRecord.class);
                                recordId = record.getId();
                            } else {
                                recordId = null;
                                initConfigurate();
                            }
                        }
                        @Override
                        public String convertResponse(okhttp3.Response response) throws Throwable {
                            return response.body().string();
                        }
                    });
        }
    }

    /**
     * 初始化配置的默认教材
     */
    private void initConfigurate() {
        // Offline or without a stored userId, no request is made and the loading view stays as it
        // was.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            final String userId = SharedPreferencesUtil.getString(mContext, "userId");
            if (!TextUtils.isEmpty(userId)) {
                String url = Urls.URL_GET_StudyMateDispatch;
                OkGo.<String>get(url)//
                        .cacheMode(CacheMode.NO_CACHE)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                // A true result from checkError is handled as failure and shows
                                // the set-default hint.
                                if (ConnectUtil.checkError(mContext, json, "请求失败")) {
                                    initSetDefault();
                                } else {
                                    // Fallback order: server configuration list first, then the
                                    // locally stored defaultBookId, then the hint.
                                    List<ConfigureBook> books = Convert.jsonToList(json, ConfigureBook[].class);
                                    if (books != null && !books.isEmpty()) {
                                        dealConfiguration(books);
                                    } else if (!TextUtils.isEmpty(defaultBookId) && !TextUtils.equals("please", defaultBookId)) {
                                        initDatas(defaultBookId);
                                    } else {
                                        initSetDefault();
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                initSetDefault();
                            }
                        });
            }
        }
    }

    /**
     * 处理配置信息
     */
    private void dealConfiguration(List<ConfigureBook> bookList) {
        // Rebuilt from scratch on each load, so entries from a previous response never stay
        // behind.
        books.clear();
        for (int i = 0; i < bookList.size(); i++) {
            String bookId = "", book = "", subject = "";
            ConfigureBook config = bookList.get(i);
            if (config.getBookTag() != null) {
                bookId = config.getBookTag().getId();
                book = config.getBookTag().getName();
            }
            SubjectTag sTag = config.getSubjectTag();
            if (sTag != null) {
                if (config.getPublisherTag() != null && config.getClassTag() != null) {
                    // Label example: subject "Math", publisher "P", class "G5" gives "Math(PG5)";
                    // if the publisher or class is missing, the label is just the subject name.
                    subject = sTag.getName() + "(" + config.getPublisherTag().getName() + config.getClassTag().getName() + ")";
                } else {
                    subject = sTag.getName();
                }
            }
            // A configuration without a book tag still gets an entry, with an empty id and book
            // name.
            books.add(new CheckEntity(bookId, subject, book));
        }
        // Appended last on purpose, so initDropdata and onBookEvent can fall back to checking the
        // final entry.
        books.add(new CheckEntity("modify", "自定义", ""));
        // With a stored default, that entry is marked and its chapters are loaded. Otherwise the
        // first configuration's book is saved as the default through setConfig, whose success path
        // then calls initDropdata. If that book has no id, the hint is shown instead.
        if (!TextUtils.isEmpty(defaultBookId) && !TextUtils.equals("please", defaultBookId)) {
            initDropdata();
        } else {
            String bookId = "", bookName = "";
            if (bookList.get(0).getBookTag() != null) {
                bookId = bookList.get(0).getBookTag().getId();
                bookName = bookList.get(0).getBookTag().getName();
            }
            if (!TextUtils.isEmpty(bookId)) {
                setConfig(bookId, bookName);
            } else {
                initSetDefault();
            }
        }
        // Pushes the rebuilt list right away; setConfig is asynchronous and pushes again after its
        // own update.
        dropPop.setDatas(books);
    }

    /**
     * 初始化pop数据
     */
    private void initDropdata() {
        // Checks only the entry whose id equals defaultBookId. If none matches, the last entry is
        // checked instead, which is the custom entry when books came from dealConfiguration. The
        // chapters for defaultBookId load either way.
        boolean found = false;
        for (CheckEntity book : books) {
            String bookId = book.getId();
            if (TextUtils.equals(defaultBookId, bookId)) {
                book.setCheck(true);
                found = true;
            } else {
                book.setCheck(false);
            }
        }
        if (!found) {
            books.get(books.size() - 1).setCheck(true);
        }
        initDatas(defaultBookId);
    }

    /**
     * 设置默认教材
     */
    private void setConfig(final String bookId, final String bookName) {
        // Every exit path of this method, including both callbacks, cancels EloadingDialog.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
        } else {
            BookModel book = new BookModel(bookId, bookName);
            Gson gs = new GsonBuilder().disableHtmlEscaping().create();
            String json = gs.toJson(book);
            String url = Urls.URL_GET_MateConfigUpdate;
            HttpParams params = new HttpParams();
            // Stored on the server as the "DefaultBook" setting, with the serialized BookModel as
            // its value.
            params.put("enName", "DefaultBook");
            params.put("value", json);
            OkGo.<String>post(url)//
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            if (ConnectUtil.checkError(mContext, json, "请求失败")) {
                                EloadingDialog.cancle();
                            } else {
                                CommonResult result = Convert.fromJson(json, CommonResult.class);
                                // Preferences and defaultBookId change only on status 200, so a
                                // rejected update keeps the previous selection; initDropdata then
                                // reloads the chapters for the new book.
                                if (result != null && result.getStatus() == 200) {
                                    SharedPreferencesUtil.putString(mContext, "DefaultMaterial", bookId);
                                    SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", bookName);
                                    defaultBookId = bookId;
                                    initDropdata();
                                    dropPop.setDatas(books);
                                }
                                EloadingDialog.cancle();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // A transport error shows the set-default hint.
                            initSetDefault();
                            EloadingDialog.cancle();
                        }
                    });
        }
    }

    /**
     * 获取正确率、数量
     */
    private void getStats() {
        // There is no connectivity check and no onError override, so a failed request leaves the
        // previous numbers on screen.
        String url = Urls.URL_GET_ChallengeStatis;
        OkGo.<String>get(url)//
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        if (!ConnectUtil.checkError(mContext, json, "请求失败")) {
                            try {
                                StuChallengeStatics statics = Convert.fromJson(json, StuChallengeStatics.class);
                                if (statics != null) {
                                    // Concatenating with "" passes the count as text, so setText
                                    // shows the value itself.
                                    tv_num.setText("" + statics.getCount());
                                    tv_rightPercent.setText(statics.getRightPercent());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 获取教材目录
     */
    private void initDatas(String bookId) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            // An empty or "please" id means no book is chosen, which shows the no-data state
            // without a request.
            if (!TextUtils.isEmpty(bookId) && !TextUtils.equals("please", bookId)) {
                loading.show();
                // The id is appended to the query string without encoding.
                String url = Urls.URL_GET_BookContent + "?tagId=" + bookId;
                OkGo.<String>get(url)//
                        .cacheMode(CacheMode.NO_CACHE)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                if (ConnectUtil.checkError(mContext, json, "请求失败")) {
                                    loading.cancle();
                                } else {
                                    try {
                                        List<BookContent> lists = Convert.jsonToList(json, BookContent[].class);
                                        // chapters is cleared only when new entries arrive, so an
                                        // empty result shows no-data without clearing the previous
                                        // entries. A null list throws on size() and ends in the
                                        // catch, which closes the loading view.
                                        if (lists.size() > 0) {
                                            chapters.clear();
                                            initTitle(lists);
                                        } else {
                                            loading.showNoData();
                                        }
                                    } catch (Exception e) {
                                        loading.cancle();
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                loading.cancle();
                            }
                        });
            } else {
                loading.showNoData();
            }
        }
    }

    /**
     * 处理教材章节等信息
     */
    private void initTitle(List<BookContent> lists) {
        // The first item's name becomes the title. Level-1 items get position 0 and reset the
        // counter; level-2 items are numbered from 1 within their level-1 group; level 3 and
        // deeper are kept without a position; other levels are dropped. Example: levels [1, 2, 2,
        // 1, 2] get positions 0, 1, 2, 0, 1.
        int position = 1;
        String title = lists.get(0).getName();
        tv_topTitle.setText(title);
        for (BookContent content : lists) {
            if (content.getLevel() == 1) {
                content.setPosition(0);
                chapters.add(content);
                position = 1;
            } else if (content.getLevel() == 2) {
                content.setPosition(position);
                chapters.add(content);
                position++;
            } else if (content.getLevel() >= 3) {
                chapters.add(content);
            }
        }
        adapter.setDatas(chapters);
        loading.cancle();
    }

    /**
     * 跳转至某个fragment
     */
    private void jumpTo(String tag) {
        // MeCommonActivity reads the "fragment" extra to decide which screen to show.
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        intent.putExtra("fragment", tag);
        mContext.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the single registration in initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 重置初始化显示
     */
    private void initPlaceHolder() {
        // Clears the title and shows loading while a new book's chapters are fetched.
        loading.show();
        tv_topTitle.setText("");
    }

    /**
     * 提示先设置默认教材
     */
    private void initSetDefault() {
        // Shown whenever no usable default textbook can be found or saved.
        tv_topTitle.setText("");
        loading.showHint("请先设置默认教材");
    }

}
