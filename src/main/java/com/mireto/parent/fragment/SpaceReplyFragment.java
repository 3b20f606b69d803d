/*
 * Shows one comment with its replies in a RecyclerView, and posts new replies to that comment.
 * Each load reads the current comment from the host, then puts it in row 0, followed by the
 * server's replies. Tapping the comment or a reply row opens a shared SpaceInputPop whose hint
 * names the person being answered. Sent text goes to reply(), which posts it under the comment's
 * id and reloads the list when the server reports status 200. As in the sibling list page, the
 * view is inflated once and the data reloads each time the fragment is shown again.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.SpaceReplyAdapter;
import com.mireto.parent.entity.SpaceCommentModel;
import com.mireto.parent.entity.SpaceReplyModel;
import com.mireto.parent.view.SpaceInputPop;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * All replies of one comment (the host's spaceCommentModel, screen 5): the comment first, then its
 * replies; the reply icon or a reply row opens the input, and the text is sent as a reply to the
 * comment.
 */
public class SpaceReplyFragment extends Fragment {
    private SpaceCommonActivity act;
    private Context mContext;
    private View view;
    private SpaceReplyAdapter adapter;
    private SpaceInputPop inputPop;
    /**
     * Set at the start of each initDatas. The tap callbacks and reply() read it, and initDatas
     * runs in onCreateView before any row can be tapped.
     */
    private SpaceCommentModel comment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_recycler, container, false);
            View head = view.findViewById(R.id.edu_f_list_head);
            PlainPage.head(head, "回复", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back asks the host to switch to its fragment index 4.
                    act.switchFragment(4);
                }
            });
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.edu_f_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            adapter = new SpaceReplyAdapter(mContext, new ArrayList<SpaceReplyModel>());
            recyclerView.setAdapter(adapter);
            // One input popup serves every tap on this page and is reused across showings.
            inputPop = new SpaceInputPop(act);
            inputPop.setReplyCallBack(new TextCallBackListener() {
                @Override
                public void onSuccess(Object o) {
                    // SpaceInputPop only calls this with trimmed, non-empty text.
                    reply(o.toString());
                }
            });
            adapter.setCallBack(new PopCallBack() {
                @Override
                public void onSuccess() {
                    // The adapter's plain callback answers the comment itself, so the hint names
                    // the comment's author.
                    showInput(comment.getName());
                }
            });
            adapter.setEntityCallBack(new TextCallBackListener() {
                @Override
                public void onSuccess(Object o) {
                    // The row callback receives the tapped SpaceReplyModel. Only the hint changes,
                    // because reply() always posts under the comment's id.
                    showInput(((SpaceReplyModel) o).getName());
                }
            });
            initDatas();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initDatas();
        }
    }

    private void showInput(String name) {
        // A name equal to "Raw" would get the new-comment hint instead of "回复 name".
        inputPop.setTarget(name);
        inputPop.showAtLocation(view);
    }

    private void initDatas() {
        // Re-read on every load, so the page follows whichever comment the host holds when it is
        // shown.
        comment = act.getSpaceCommentModel();
        String url = Urls.URL_GET_ReplyList + "?commentId=" + comment.getId() + "&pageNo=1&pageSize=100";
        OkGo.<PageModel<List<SpaceReplyModel>>>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<SpaceReplyModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<SpaceReplyModel>>> response) {
                        if (!ConnectUtil.checkError(mContext, response.body(), "请求失败")) {
                            // Row 0 is the comment itself, read as a reply (the fields share names).
                            List<SpaceReplyModel> datas = new ArrayList<>();
                            datas.add(Convert.fromJson(new Gson().toJson(comment), SpaceReplyModel.class));
                            // The replies follow row 0 in the order the server returns them,
                            // limited to the first 100.
                            datas.addAll(response.body().getList());
                            adapter.setDatas(datas);
                        }
                    }
                });
    }

    private void reply(String text) {
        HttpParams params = new HttpParams();
        params.put("commentId", comment.getId());
        // The reply is always posted as the logged-in user, whose id is read from shared
        // preferences.
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("text", text);
        OkGo.<String>post(Urls.URL_PUT_Reply).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // The raw body is checked first, then parsed. A null result or a status other than
                // 200 leaves the list as it was.
                if (!ConnectUtil.checkError(mContext, json, "回复失败")) {
                    CommonResult result = Convert.fromJson(json, CommonResult.class);
                    if (result != null && result.getStatus() == 200) {
                        // A full reload shows the new reply, together with any replies others have
                        // added.
                        initDatas();
                    }
                }
            }
        });
    }
}
