/*
 * Shows one space post in detail, with its paged comment list, and lets the user comment, reply,
 * delete a comment or delete the post. initDatas fetches a comment page for the host activity's
 * space id. The first successful response also fills the header through dealModel, which fires
 * separate requests for the head image, pictures and videos; each of those redraws the resource
 * card when it returns. Comments pass through dealDatas into the expandable list adapter. Fragment
 * fields carry state between the network callbacks and the click handlers: pageNo, returnTop,
 * isFirst, currentModel and currentEntity.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.ExpandablelistviewForScrollView;
import com.mireto.common.view.LoadingHintView;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.SpaceCommentExpandListAdapter;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.parent.entity.Scope;
import com.mireto.parent.entity.SimpleUserInfo;
import com.mireto.parent.entity.SpaceCommentModel;
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.parent.entity.SpaceReplyModel;
import com.mireto.parent.view.BlockCard;
import com.mireto.parent.view.SpaceInputPop;
import com.mireto.parent.view.SpaceReplyPop;
import com.mireto.parent.view.SpaceResCard;
import com.mireto.student.entity.EduResource;
import com.mireto.student.view.AdScrollView;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.AppendRes;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.CircleImageView;
import com.mireto.teacher.view.QQPop;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a SpaceCommonActivity, because onAttach casts getActivity() to it and the rest
 * of the class calls its methods without checks.
 */
public class SpaceDetailFragment extends Fragment {
    private View view;
    private Context mContext;

    private LinearLayout ll_headview;
    private SmartRefreshLayout refresh;
    private LoadingHintView loading;
    private AdScrollView scrollview;
    private ImageView imv_back, imv_omit;
    private SpaceResCard spaceResCard;
    private BlockCard blockCard;
    private CircleImageView imv_photo;
    private TextView tv_name, tv_time, tv_content, tv_commentNum, tv_goodNum;
    private ExpandablelistviewForScrollView listView;
    /**
     * The same list instance is handed to the adapter. Page 1 replaces its contents, later pages
     * append to it, and a deleted comment is removed from it in place.
     */
    private List<SpaceCommentModel> datas = new ArrayList<>();
    private SpaceCommentExpandListAdapter adapter;
    private TextView tv_Reply;
    private SpaceCommonActivity act;
    private String spaceId;
    /**
     * One-based page index. Load-more advances it before its request, and each failure path steps
     * it back, so a retry asks for the same page again.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private SpaceReplyPop commentPop;
    private SpaceInputPop inputPop;
    /**
     * The comment being answered or deleted. Null means new text is a top-level comment on the
     * post and goes to AddComment, not BeginReply.
     */
    private SpaceCommentModel currentEntity;
    /**
     * Stays true until the first successful response fills the header. It also decides whether the
     * loading view is shown. Once it is false, dealModel returns without doing anything, so later
     * reloads only refresh the counters and the comments.
     */
    public boolean isFirst = true;
    /**
     * Read by dealDatas to decide whether to scroll back to the top after new comments are set.
     */
    private boolean returnTop = true;
    /**
     * The model from the first response. Image and video callbacks add to it, and the resource
     * card is always redrawn from it.
     */
    private SpaceDynamicModel currentModel;
    /**
     * Pixel width of one cell in the resource card, computed by initGridView.
     */
    private int rawWidth;
    /**
     * Scope type read once from the activity in initView. The value 5 selects the scope-based
     * header and the public-page target of the photo click.
     */
    private int type;
    private QQPop qPop;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // initView reads act, so this assignment must happen before onCreateView runs.
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so initView runs only once. Listeners, pops and
        // the adapter are therefore set up a single time for the fragment's life.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_detail, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again reloads page 1 without scrolling to the top. isFirst is not
        // reset, so the header keeps what it first showed.
        if (!hidden) {
            pageNo = 1;
            returnTop = false;
            initDatas();
        }
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_space_detail_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("详情");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        loading = view.findViewById(R.id.edu_f_space_detail_loading);
        scrollview = view.findViewById(R.id.edu_f_space_detail_scrollview);
        imv_photo = view.findViewById(R.id.edu_i_imv_photo);
        tv_name = view.findViewById(R.id.edu_i_space_name);
        tv_time = view.findViewById(R.id.edu_i_space_time);
        tv_content = view.findViewById(R.id.edu_i_space_content);
        imv_omit = view.findViewById(R.id.edu_f_stu_space_omit);
        tv_commentNum = view.findViewById(R.id.edu_f_space_detail_comment_num);
        tv_goodNum = view.findViewById(R.id.edu_f_space_detail_good_num);
        listView = view.findViewById(R.id.edu_f_space_comment_list);
        // The adapter is given the datas field itself, so later changes to that list are what the
        // adapter displays after setDatas.
        adapter = new SpaceCommentExpandListAdapter(mContext, datas);
        listView.setAdapter(adapter);
        // Passing null removes the default expand/collapse arrow from every group row.
        listView.setGroupIndicator(null);
        tv_Reply = view.findViewById(R.id.edu_f_me_contact_msg);
        spaceResCard = view.findViewById(R.id.edu_v_space_res_card);
        blockCard = view.findViewById(R.id.edu_v_space_block_card);
        commentPop = new SpaceReplyPop(act);
        inputPop = new SpaceInputPop(act);
        // Read once here; changes the activity makes later are not seen by this fragment.
        type = act.getScopeType();
        qPop = new QQPop(act);
        // qPop gets a single entry, so its callback treats any selection as a request to delete
        // the post.
        List<CheckEntity> list = new ArrayList<>();
        list.add(new CheckEntity("删除"));
        qPop.setDatas(list);
        // rawWidth is computed before the first request, so the card already has a cell width when
        // responses arrive.
        initGridView();
        initDatas();
        // Listeners are attached last because they use the adapter and the pops created above.
        setClick();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation or size change recomputes the cell width and redraws the card with the new
        // columns.
        initGridView();
    }

    private void initGridView() {
        // Runs only when both the context and the activity are set, because it needs the
        // activity's WindowManager.
        if (!(mContext == null | act == null)) {
            WindowManager manager = act.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            // Portrait phones get three columns minus 40dp of margins; anything else gets five
            // columns minus 50dp. For example, 1080px wide where 40dp is 120px gives (1080 - 120)
            // / 3 = 320. At 1920px, where 50dp is 150px, it gives 1770 / 5 = 354.
            if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {
                rawWidth = (width - DensityUtil.dip2px(mContext, 40)) / 3;
            } else {
                rawWidth = (width - DensityUtil.dip2px(mContext, 50)) / 5;
            }
            // Before the first response there is no model to draw, so only the width is stored.
            if (currentModel != null && spaceResCard != null) {
                spaceResCard.initDatas(currentModel, rawWidth);
            }
        }
    }

    private void initDatas() {
        // With no space id from the activity, nothing is requested and nothing is shown.
        if (act.getSpaceId() != null) {
            spaceId = act.getSpaceId();
            if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
                // Offline, a page already advanced by load-more is stepped back so the next
                // attempt repeats it.
                if (pageNo > 1) pageNo--;
            } else {
                // Only the very first load shows the loading view; refresh, load-more and reloads
                // after replies show none.
                if (isFirst) {
                    loading.show();
                }
                // The space id and paging values go straight into the query string.
                String url = Urls.URL_GET_CommentList + "?msgId=" + spaceId + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
                OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // A true result is handled as a failed response: the loading view is
                        // closed and any advanced page is stepped back.
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (error) {
                            loading.cancle();
                            if (pageNo > 1) pageNo--;
                        } else {
                            SpaceDynamicModel model = Convert.fromJson(json, SpaceDynamicModel.class);
                            if (model != null) {
                                // The model's header part is handed over on every response, but
                                // dealModel uses it only the first time.
                                dealModel(model);
                                // getCommentPage() is dereferenced without a null check, so every
                                // response is expected to carry a comment page.
                                List<SpaceCommentModel> list = model.getCommentPage().getList();
                                // The comment and like counters come from the response and are
                                // refreshed on every load, including reloads after a reply.
                                tv_commentNum.setText("评论  " + model.getCommentPage().getCount());
                                tv_goodNum.setText("点赞  " + model.getLikeCount());
                                if (list != null && !list.isEmpty()) {
                                    // Page 1 replaces the list and later pages append to it. For
                                    // example, after pages 1 and 2 of 20 each, datas holds 40
                                    // comments.
                                    if (pageNo == 1) {
                                        datas.clear();
                                    }
                                    datas.addAll(list);
                                    dealDatas();
                                    loading.cancle();
                                } else if (pageNo == 1) {
                                    loading.cancle();
                                } else if (pageNo > 1) {
                                    ToastUtil.showShortToast("无更多数据");
                                    pageNo--;
                                }
                            } else {
                                loading.cancle();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On a transport error the loading view is closed and a load-more page is
                        // stepped back, just as on a server error.
                        loading.cancle();
                        if (pageNo > 1) pageNo--;
                    }
                });
            }
        }
    }

    /**
     * Fills the header, the resource card and the block card from the first response only. Image
     * and video data arrive later through their own requests, which mutate currentModel and redraw
     * the card.
     */
    private void dealModel(SpaceDynamicModel model) {
        if (isFirst) {
            currentModel = model;
            SpaceUtil.initText(tv_time, model.getCreateDate());
            SpannableString content = model.getContent();
            // Text falls back from the spannable content to getMsgText() and then to an empty
            // string, so stale text never stays in the view.
            if (!TextUtils.isEmpty(content)) {
                tv_content.setText(content);
            } else if (!TextUtils.isEmpty(model.getMsgText())) {
                tv_content.setText(model.getMsgText());
            } else {
                tv_content.setText("");
            }
            // isFirst is cleared before the image requests start, so a response arriving in the
            // meantime cannot fill the header a second time.
            isFirst = false;
            // In scope type 5, the menu is shown to owners, admins and creators, and the head
            // photo and name come from the scope entries of type 5. If there are several such
            // entries, each is applied in turn, so the last one wins.
            if (type == 5) {
                List<Scope> scopes = model.getScopes();
                // Without user info, the menu icon keeps the visibility it already has.
                if (model.getSimpleUserInfo() != null) {
                    SimpleUserInfo userInfo = model.getSimpleUserInfo();
                    if (userInfo.isOwner() || userInfo.isAdmin() || userInfo.isCreator()) {
                        imv_omit.setVisibility(View.VISIBLE);
                    } else {
                        imv_omit.setVisibility(View.GONE);
                    }
                }
                if (scopes != null) {
                    for (Scope scope : scopes) {
                        if (scope.getScopeType() == 5) {
                            if (!TextUtils.isEmpty(scope.getScopePhoto())) {
                                getHeadToRefresh(scope.getScopePhoto());
                            }
                            if (!TextUtils.isEmpty(scope.getScopeName())) {
                                model.setDirecteName(scope.getScopeName());
                            } else {
                                model.setDirecteName("");
                            }
                        }
                    }
                }
            } else {
                // Outside type 5, the menu is shown only when the stored userId equals the
                // author's id, and the author's name becomes the display name.
                if (model.getSimpleUserInfo() != null) {
                    model.setDirecteName(model.getSimpleUserInfo().getName());
                    String id = SharedPreferencesUtil.getString(mContext, "userId");
                    if (TextUtils.equals(id, model.getSimpleUserInfo().getId())) {
                        imv_omit.setVisibility(View.VISIBLE);
                    } else {
                        imv_omit.setVisibility(View.GONE);
                    }
                } else {
                    model.setDirecteName("");
                }
                // The head image is fetched by resource id, then loaded into imv_photo when its
                // path comes back.
                if (!TextUtils.isEmpty(model.getHeadId())) {
                    getHeadToRefresh(model.getHeadId());
                }
            }
            SpaceUtil.initText(tv_name, model.getName());
            // All picture ids go out in one request; the card is redrawn once their paths are
            // known.
            if (!TextUtils.isEmpty(model.getPictureIds())) {
                getResToRefresh(model);
            }
            // getVideoIds() holds a JSON array of objects. Each object needs a non-empty videoId
            // and a non-empty thumbId, or it is skipped.
            if (!TextUtils.isEmpty(model.getVideoIds())) {
                String json = model.getVideoIds();
                try {
                    JSONArray videoArray = new JSONArray(json);
                    for (int i = 0; i < videoArray.length(); i++) {
                        JSONObject videoEntry = videoArray.getJSONObject(i);
                        String videoId = videoEntry.getString("videoId");
                        String picId = videoEntry.getString("thumbId");
                        if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(picId)) {
                            // Each pair is requested separately as "videoId,thumbId", and each
                            // response adds its pair and redraws the card.
                            getVideoToRefresh(videoId + "," + picId, model);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed video JSON stops the loop. Entries already dispatched still load,
                    // and the rest are skipped.
                    e.printStackTrace();
                }
            }
            // The card is drawn right away with what is known now; the image and video callbacks
            // redraw it later.
            spaceResCard.initDatas(currentModel, rawWidth);
            // The block card is shown only when the model has non-empty getMsgExt() text.
            if (!TextUtils.isEmpty(currentModel.getMsgExt())) {
                blockCard.setVisibility(View.VISIBLE);
                blockCard.initDatas(currentModel);
            } else {
                blockCard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up a single resource id and loads the first result's fullPath into the head photo. A
     * failed check produces no toast from this method; an empty result list shows one.
     */
    private void getHeadToRefresh(String resId) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String url = Urls.URL_GET_ResDetailInfo + "?ids="
                    + resId + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(
                    new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            // Unlike the other requests, this one passes a boolean to checkError,
                            // not a message string.
                            boolean error = ConnectUtil.checkError(mContext, json, false);
                            if (!error) {
                                List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
                                if (resList != null && !resList.isEmpty()) {
                                    String fullPath = resList.get(0).getFullPath();
                                    if (!TextUtils.isEmpty(fullPath)) {
                                        // A result with an empty path leaves the current photo
                                        // unchanged.
                                        GlideLoadUtils.getInstance().glideLoad(mContext, fullPath, imv_photo);
                                    }
                                } else {
                                    ToastUtil.showShortToast("请求失败");
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Resolves picture ids to full paths with one request and stores them on the model. dealModel
     * passes the same object it stored in currentModel, so the redraw below shows the new urls.
     */
    private void getResToRefresh(SpaceDynamicModel model) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String url = Urls.URL_GET_ResDetailInfo + "?ids="
                    + model.getPictureIds() + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(
                    new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            boolean error = ConnectUtil.checkError(mContext, json, "");
                            if (!error) {
                                List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
                                if (resList != null && !resList.isEmpty()) {
                                    List<String> urls = new ArrayList<>();
                                    // Several ids separated by commas are put back into the order
                                    // of the ids. A single id simply takes the first result's
                                    // path.
                                    if (model.getPictureIds().contains(",")) {
                                        urls = sortResList(model.getPictureIds(), resList);
                                    } else {
                                        urls.add(resList.get(0).getFullPath());
                                    }
                                    model.setUrls(urls);
                                    spaceResCard.initDatas(currentModel, rawWidth);
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Resolves one video and thumbnail pair to paths and appends them to the model's video list.
     * dealModel always passes "videoId,thumbId", so calls from there take the sortVideoList
     * branch.
     */
    private void getVideoToRefresh(String resIds, SpaceDynamicModel model) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String url = Urls.URL_GET_ResDetailInfo + "?ids="
                    + resIds + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(
                    new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            boolean error = ConnectUtil.checkError(mContext, json, "");
                            if (!error) {
                                List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
                                if (resList != null && !resList.isEmpty()) {
                                    // This local list is separate from the comment list field of
                                    // the same name.
                                    List<AppendRes> datas = new ArrayList<>();
                                    if (resIds.contains(",")) {
                                        datas = UpLoadUtil.sortVideoList(resIds, resList);
                                    } else {
                                        EduResource res = resList.get(0);
                                        // With a single id, a resource of type "video" or "videos"
                                        // fills the first AppendRes slot. Any other type fills the
                                        // second slot.
                                        if (TextUtils.equals(res.getType(), "video") | TextUtils.equals(res.getType(), "videos")) {
                                            datas.add(new AppendRes(res.getFullPath(), "", 1));
                                        } else {
                                            datas.add(new AppendRes("", res.getFullPath(), 1));
                                        }
                                    }
                                    // Each pair arrives on its own, so it joins those already here.
                                    model.getVideoList().addAll(datas);
                                    spaceResCard.initDatas(currentModel, rawWidth);
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Returns full paths in the order the ids appear in pictureIds, matched by getId(). For
     * example, "b,a" against results [a, b] gives [path of b, path of a]. An id with no matching
     * result adds nothing, and an id listed twice adds its path twice.
     */
    private List<String> sortResList(String pictureIds, List<EduResource> resList) {
        List<String> urls = new ArrayList<>();
        String[] picIds = pictureIds.split(",");
        for (int i = 0; i < picIds.length; i++) {
            String id = picIds[i];
            for (EduResource res : resList) {
                if (TextUtils.equals(id, res.getId())) {
                    String fullPath = res.getFullPath();
                    urls.add(fullPath);
                }
            }
        }
        return urls;
    }

    @Override
    public void onPause() {
        super.onPause();
        // All video players are released when the fragment pauses, so playback does not go on in
        // the background.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Prepares the comments for display, hands them to the adapter, and expands every group so
     * reply rows show.
     */
    private void dealDatas() {
        for (SpaceCommentModel entity : datas) {
            boolean showAll = entity.isShowAll();
            List<SpaceReplyModel> replyList = entity.getReplyComments();
            // Unless a comment is marked showAll, its replies are cut to the first three. For
            // example, 5 replies become 3. The list from getReplyComments() is used without a null
            // check.
            if (!showAll && replyList.size() > 3) {
                List<SpaceReplyModel> newReply = replyList.subList(0, 3);
                entity.setReplyComments(newReply);
            }
            if (!TextUtils.isEmpty(entity.getHeadId())) {
                // Each comment with a head id starts its own lookup, and the adapter is passed in
                // along with the comment.
                UpLoadUtil.getHeadURL(entity.getHeadId(), entity, adapter);
            }
        }
        adapter.setDatas(datas);
        // Refresh and new top-level comments scroll to the top. Replies and reshowing the fragment
        // keep the current position.
        if (returnTop) {
            scrollview.smoothScrollTo(0, 0);
        }
        // Every group is expanded each time. Because group clicks are consumed below, groups stay
        // expanded.
        int groupCount = datas.size();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        imv_omit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu icon's visibility is set in dealModel, so only users allowed there can
                // open this pop.
                qPop.showAsDropDown(imv_omit);
            }
        });
        qPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                // The pop's only entry is delete, so the chosen entity is not inspected.
                deleteDynamic();
            }
        });
        imv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentModel != null) {
                    // The photo opens the author's own space with visitorId outside scope type 5,
                    // and the public page with publicId in type 5. Nothing happens before the
                    // first response sets currentModel.
                    if (type != 5) {
                        Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                        intent.putExtra("fragment", "MySpaceFragment");
                        intent.putExtra("visitorId", currentModel.getVisitorId());
                        mContext.startActivity(intent);
                    } else {
                        String pubid = currentModel.getPersonPublicId();
                        Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                        intent.putExtra("fragment", "MyPublicFragment");
                        intent.putExtra("publicId", pubid);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh reloads page 1 and scrolls to the top. The header is not
                // refilled, because isFirst is already false.
                pageNo = 1;
                returnTop = true;
                initDatas();
                // The refresh indicator is closed after a fixed 1000 ms delay, not when the
                // response arrives.
                refreshlayout.finishRefresh(1000);
            }
        });
        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // pageNo is advanced before the request, and stepped back when no page arrives.
                // The footer is finished at once without waiting for the response.
                pageNo++;
                initDatas();
                refresh.finishLoadmore();
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so a tap cannot collapse a group.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child clicks are consumed as well; reply actions reach the fragment through the
                // adapter callbacks instead.
                return true;
            }
        });
        tv_Reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing currentEntity makes the submitted text a top-level comment on the post.
                currentEntity = null;
                inputPop.setTarget("Raw");
                inputPop.showAtLocation(view);
            }
        });
        adapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // An Integer is a group position. The chosen comment is handed to the activity,
                // which then switches to fragment 5.
                if (o instanceof Integer) {
                    SpaceCommentModel entity = datas.get((int) o);
                    act.setSpaceCommentModel(entity);
                    act.switchFragment(5);
                }
            }
        });
        adapter.setCommentCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof SpaceCommentModel) {
                    currentEntity = (SpaceCommentModel) o;
                    String createId = currentEntity.getVisitorId();
                    String id = SharedPreferencesUtil.getString(mContext, "userId");
                    // On the user's own comment the pop opens as configured. On other comments
                    // showSingleReply is called first.
                    if (TextUtils.equals(id, createId)) {
                        commentPop.showAtLocation(view);
                    } else {
                        commentPop.showSingleReply();
                        commentPop.showAtLocation(view);
                    }
                }
            }
        });
        adapter.setReplyCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof SpaceCommentModel) {
                    SpaceCommentModel entity = (SpaceCommentModel) o;
                    currentEntity = entity;
                    showInputPop(entity);
                }
            }
        });
        // The first pop action opens the input to reply to currentEntity; the second, below,
        // deletes it.
        commentPop.setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (currentEntity != null) {
                    showInputPop(currentEntity);
                }
            }
        });
        commentPop.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (currentEntity != null) {
                    deleteComment(currentEntity);
                }
            }
        });
        inputPop.setReplyCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // The target is chosen by currentEntity: a comment id sends a reply, null sends a
                // new comment on this post.
                if (o instanceof String) {
                    if (currentEntity != null) {
                        String commentId = currentEntity.getId();
                        BeginReply(commentId, o.toString());
                    } else {
                        AddComment(spaceId, o.toString());
                    }
                }
            }
        });
    }

    /**
     * Deletes the post by its id through a POST. On status 200 it posts a RefreshEvent carrying
     * this scope type through EventBus, then closes the activity. Any other status from a parsed
     * result closes the dialog without a toast.
     */
    private void deleteDynamic() {
        if (currentModel != null) {
            String id = currentModel.getId();
            if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            } else {
                EloadingDialog.ShowDialog(mContext);
                String url = Urls.URL_PUT_DeleteDynamic;
                HttpParams params = new HttpParams();
                params.put("ids", id);
                OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(
                        new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                boolean error = ConnectUtil.checkError(mContext, json,"删除动态失败");
                                if (error) {
                                    EloadingDialog.cancle();
                                } else {
                                    CommonResult info = Convert.fromJson(json, CommonResult.class);
                                    if (info != null) {
                                        if (info.getStatus() == 200) {
                                            ToastUtil.showShortToast("删除动态成功");
                                            // The event is posted before finish() so subscribers
                                            // can update their lists of posts.
                                            EventBus.getDefault().post(new RefreshEvent(true, type));
                                            act.finish();
                                        }
                                    } else {
                                        ToastUtil.showShortToast("删除动态失败");
                                    }
                                    EloadingDialog.cancle();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                ToastUtil.showShortToast("删除动态失败");
                                EloadingDialog.cancle();
                            }
                        }
                );
            }
        }
    }

    /**
     * Deletes one comment by id through a GET. On status 200 it removes the comment from datas
     * locally without reloading. The parameter is the entity the pop callback passed in, which
     * hides the field of the same name.
     */
    private void deleteComment(SpaceCommentModel currentEntity) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            EloadingDialog.ShowDialog(mContext);
            String url = Urls.URL_GET_DelComment + "?commentId=" + currentEntity.getId();
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(
                    new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            boolean error = ConnectUtil.checkError(mContext, json, "");
                            if (error) {
                                EloadingDialog.cancle();
                            } else {
                                CommonResult info = Convert.fromJson(json, CommonResult.class);
                                if (info != null) {
                                    if (info.getStatus() == 200) {
                                        ToastUtil.showShortToast("删除成功，刷新数据");
                                        // The local list is changed only when it still holds this
                                        // exact entity; the adapter is refreshed in either case.
                                        if (datas.contains(currentEntity)) {
                                            datas.remove(currentEntity);
                                        }
                                        adapter.setDatas(datas);
                                    }
                                } else {
                                    ToastUtil.showShortToast("删除失败");
                                }
                                EloadingDialog.cancle();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            EloadingDialog.cancle();
                        }
                    }
            );
        }
    }

    /**
     * Posts a reply to a comment. On status 200 it reloads page 1 without scrolling, so the view
     * stays near the comment that was answered.
     */
    private void BeginReply(String commentId, String text) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            EloadingDialog.ShowDialog(mContext);
            String url = Urls.URL_PUT_Reply;
            HttpParams params = new HttpParams();
            params.put("commentId", commentId);
            params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
            params.put("text", text);
            OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(
                    new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            boolean error = ConnectUtil.checkError(mContext, json,"回复失败");
                            if (error) {
                                EloadingDialog.cancle();
                            } else {
                                CommonResult info = Convert.fromJson(json, CommonResult.class);
                                if (info != null) {
                                    if (info.getStatus() == 200) {
                                        // Reloading from page 1 drops any later pages already
                                        // loaded; they come back through load-more.
                                        pageNo = 1;
                                        returnTop = false;
                                        initDatas();
                                    }
                                } else {
                                    ToastUtil.showShortToast("回复失败");
                                }
                                EloadingDialog.cancle();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            ToastUtil.showShortToast("回复失败");
                            EloadingDialog.cancle();
                        }
                    }
            );
        }
    }

    /**
     * Posts a top-level comment on the post. On status 200 it reloads page 1 and scrolls to the
     * top, where new comments are placed.
     */
    private void AddComment(String spaceId, String text) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            EloadingDialog.ShowDialog(mContext);
            String url = Urls.URL_PUT_AddComment;
            HttpParams params = new HttpParams();
            params.put("msgId", spaceId);
            params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
            params.put("text", text);
            OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(
                    new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            boolean error = ConnectUtil.checkError(mContext, json,"评论失败");
                            if (error) {
                                EloadingDialog.cancle();
                            } else {
                                CommonResult info = Convert.fromJson(json, CommonResult.class);
                                if (info != null) {
                                    if (info.getStatus() == 200) {
                                        pageNo = 1;
                                        returnTop = true;
                                        initDatas();
                                    }
                                } else {
                                    ToastUtil.showShortToast("评论失败");
                                }
                                EloadingDialog.cancle();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            ToastUtil.showShortToast("评论失败");
                            EloadingDialog.cancle();
                        }
                    }
            );
        }
    }

    /**
     * Opens the input for a reply to the given comment. The pop reports an Integer position, and
     * the scroll view moves by the comment's getAbsoluteY() minus that value. For example, 1200
     * and 800 scroll down by 400. The callback is replaced on each call and uses the captured
     * entity; currentEntity only gates it.
     */
    private void showInputPop(SpaceCommentModel entity) {
        inputPop.setTarget(entity.getName());
        inputPop.showAtLocation(view);
        inputPop.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof Integer) {
                    if (currentEntity != null) {
                        int commentY = entity.getAbsoluteY();
                        int inputTop = (int) o;
                        int offset = commentY - inputTop;
                        scrollview.smoothScrollBy(0, offset);
                    }
                }
            }
        });
    }
}
