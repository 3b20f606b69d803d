/*
 * Runs a friend search that asks two services at once, school users and public accounts, for the
 * first 3 matches each and shows each set in its own AttentionCard. initDatas fires getUserData
 * and getPublicData. Their callbacks set schoolOk and publicOk, and the callback that finishes
 * second chooses between the scroll view and the empty text from which card is visible. The search
 * key handler starts a new pair of requests only on the first search or once both flags are true,
 * and stores the keyword in the activity. Each card's more callback switches to fragment 7 and
 * sets the activity type to 0 or 1.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.internet.Urls;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.parent.entity.AttentionPerson;
import com.mireto.parent.entity.SearchPublicModel;
import com.mireto.parent.view.AttentionCard;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.PopCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友搜索
 */

public class SpaceSearchFragment extends Fragment {

    private View view;
    private Context mContext;
    private SpaceCommonActivity act;
    private AttentionCard schoolCard;
    private AttentionCard publicCard;
    private List<AttentionEntity> schoolDatas = new ArrayList<>();
    private List<AttentionEntity> publicDatas = new ArrayList<>();
    private EditText searchView;
    //头布局
    private ImageView imv_back;
    private TextView tv_empty;
    private ScrollView scrollview;
    private LinearLayout ll_headview;
    /**
     * schoolOk and publicOk become true once the matching request has been answered or was not
     * sent; false means it is still in flight. They gate both the empty-text choice and the start
     * of a new search.
     */
    private boolean schoolOk = false;
    private boolean publicOk = false;
    /**
     * Both flags start false, so without this the first search could never pass the both-done
     * check.
     */
    private boolean isFirst = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initView and its listener setup run once per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_search, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_space_fans_head);
        TextView title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        title.setText("添加关注");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tv_empty = (TextView) view.findViewById(R.id.edu_f_search_empty);
        scrollview = (ScrollView) view.findViewById(R.id.edu_f_search_scollview);
        searchView = (EditText) view.findViewById(R.id.edu_f_space_search);
        searchView.setHint("输入姓名/博学号/手机号");
        schoolCard = (AttentionCard) view.findViewById(R.id.edu_f_school_user);
        // Both cards start hidden and become visible only when their request returns rows.
        schoolCard.setVisibility(View.GONE);
        publicCard = (AttentionCard) view.findViewById(R.id.edu_f_public_number);
        publicCard.setVisibility(View.GONE);

        setClick();
    }

    private void initDatas(String keyword) {
        // Offline, neither request is sent and the cards and empty text keep their current state.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            //未发出请求，视为已完成，以便再次搜索
            schoolOk = true;
            publicOk = true;
        } else {
            getUserData(keyword);
            getPublicData(keyword);
        }
    }

    private void getUserData(String keyword) {
        // Always page 1 with 3 rows as a short preview; longer lists are reached through the
        // card's more callback.
        String url = Urls.URL_GET_SearchUser
                + "?key=" + Uri.encode(keyword)
                + "&pageNo=" + 1
                + "&pageSize=" + 3;
        OkGo.<PageModel<List<AttentionPerson>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<AttentionPerson>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<AttentionPerson>>> response) {
                        // Set first, so the flag is true on every path out of onSuccess, including
                        // the call into onError.
                        schoolOk = true;
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            // An error answer hides this card as a failed request does.
                            onError(response);
                        } else {
                            List<AttentionPerson> data = response.body().getList();
                            // Trace: if the public answer came first and hid its card, an empty
                            // school answer here finds publicOk true and no visible public card,
                            // so the empty text replaces the scroll view. A visible public card
                            // keeps the scroll view. If publicOk is still false, the later public
                            // callback makes this choice.
                            if (data == null || data.isEmpty()) {
                                schoolCard.setVisibility(View.GONE);
                                if (publicOk) {
                                    if (publicCard.getVisibility() == View.VISIBLE) {
                                        tv_empty.setVisibility(View.GONE);  //暂无搜索到好友
                                        scrollview.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_empty.setVisibility(View.VISIBLE);
                                        scrollview.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // Rows from either service are enough, so the scroll view is shown
                                // at once without waiting for the other request.
                                tv_empty.setVisibility(View.GONE);
                                scrollview.setVisibility(View.VISIBLE);
                                dealUserDatas(data);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<AttentionPerson>>> response) {
                        super.onError(response);
                        // A failure is handled like an empty result: the card is hidden and the
                        // flag set, so the next search is allowed.
                        schoolCard.setVisibility(View.GONE);
                        schoolOk = true;
                        if (publicOk) {
                            if (publicCard.getVisibility() == View.VISIBLE) {
                                tv_empty.setVisibility(View.GONE);  //暂无搜索到好友
                                scrollview.setVisibility(View.VISIBLE);
                            } else {
                                tv_empty.setVisibility(View.VISIBLE);
                                scrollview.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    private void getPublicData(String keyword) {
        String publicUrl = Urls.URL_GET_SearchPublic
                + "?name=" + Uri.encode(keyword)
                + "&pageNo=" + 1
                + "&pageSize=" + 3;
        OkGo.<PageModel<List<SearchPublicModel>>>get(publicUrl)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<SearchPublicModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<SearchPublicModel>>> response) {
                        // Set before any branch, as in the school callback, so the error path also
                        // marks this request done.
                        publicOk = true;
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            // Calls the onError override below, so an error answer hides the
                            // public card and runs the same empty check.
                            onError(response);
                        } else {
                            List<SearchPublicModel> data = response.body().getList();
                            if (data == null || data.isEmpty()) {
                                publicCard.setVisibility(View.GONE);
                                // Mirrors the school branch: only the request answered last
                                // decides whether the empty text shows.
                                if (schoolOk) {
                                    if (schoolCard.getVisibility() == View.VISIBLE) {
                                        tv_empty.setVisibility(View.GONE);  //暂无搜索到好友
                                        scrollview.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_empty.setVisibility(View.VISIBLE);
                                        scrollview.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                tv_empty.setVisibility(View.GONE);
                                scrollview.setVisibility(View.VISIBLE);
                                dealPublicDatas(data);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<SearchPublicModel>>> response) {
                        super.onError(response);
                        publicOk = true;
                        publicCard.setVisibility(View.GONE);
                        if (schoolOk) {
                            if (schoolCard.getVisibility() == View.VISIBLE) {
                                tv_empty.setVisibility(View.GONE);  //暂无搜索到好友
                                scrollview.setVisibility(View.VISIBLE);
                            } else {
                                tv_empty.setVisibility(View.VISIBLE);
                                scrollview.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    //处理校内用户数据
    private void dealUserDatas(List<AttentionPerson> data) {
        // Each search replaces the card's rows, since only page 1 is fetched here.
        schoolDatas.clear();
        for (AttentionPerson person : data) {
            String className = "";
            if (person.getOffice() != null) {
                className = person.getOffice().getName();
            }
            // Unlike the detail list, this entity also gets the person's uid.
            schoolDatas.add(new AttentionEntity(person.getId(), person.getName(), person.getFllowState()
                    , person.getUid(), person.getRoleNames(), className, "校内用户"));
        }
        schoolCard.setVisibility(View.VISIBLE);
        schoolCard.initDatas("校内用户", schoolDatas, "更多校内用户");
    }

    //处理人人通数据
    private void dealPublicDatas(List<SearchPublicModel> data) {
        publicDatas.clear();
        for (SearchPublicModel model : data) {
            publicDatas.add(new AttentionEntity(model.getId(), model.getName(), model.getFollowState(), "人人通"));
        }
        publicCard.setVisibility(View.VISIBLE);
        publicCard.initDatas("人人通", publicDatas, "更多人人通用户");
    }

    private void setClick() {
        //返回
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftInput(mContext, searchView);
                // Back closes the whole activity, whereas the detail list's back only switches
                // fragment.
                act.finish();
            }
        });
        //监听回车键
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftInput(mContext, searchView);
                    // An empty box sends nothing but still consumes the search action by returning
                    // true.
                    if (!TextUtils.isEmpty(searchView.getText())) {
                        String keyword = searchView.getText().toString().trim();
                        //首次搜索直接请求
                        if (isFirst) {
                            // Both flags are cleared before sending so each callback again waits
                            // for the other before choosing the empty text.
                            schoolOk = false;
                            publicOk = false;
                            // Stored before requesting so SpaceSearchDetailFragment, which reads
                            // act.getQueryContent(), searches the same text.
                            act.setQueryContent(keyword);
                            initDatas(keyword);
                            isFirst = false;
                        } else if (schoolOk && publicOk) {
                            //之后只在两个请求都完成后才再次请求
                            schoolOk = false;
                            publicOk = false;
                            // A search pressed while a request is still in flight is dropped, not
                            // queued; the box keeps the text for the next press.
                            act.setQueryContent(keyword);
                            initDatas(keyword);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        //校内用户-更多
        schoolCard.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                // Type 0 is the value SpaceSearchDetailFragment reads through act.getType() to
                // pick the school user search; it is set after switchFragment.
                act.switchFragment(7);
                act.setType(0);
            }
        });
        //人人通-更多
        publicCard.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                // Type 1 makes SpaceSearchDetailFragment run the public account search.
                act.switchFragment(7);
                act.setType(1);
            }
        });
    }
}
