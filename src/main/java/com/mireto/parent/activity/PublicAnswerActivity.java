/*
 * Shows one question-and-answer thread from a public space and lets the user reply with text, up
 * to nine pictures or one video, or rate the answer with stars. onCreate reads the entity and role
 * from the intent; initView binds the views and registers with EventBus; initDatas picks which
 * bottom controls show; getDatas loads the replies into the RecyclerView. Attachments from the
 * picker, the camera or a VideoUrlEvent all end up in filePath. The send button starts an upload
 * or a text-only send, and the id events handled by the two onResEvent methods call sendMessage,
 * which posts the reply and reloads the list. filePath, picUri, videoMode and sendEvent are state
 * shared by these callbacks and the background thumbnail task.
 */
package com.mireto.parent.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.UpLoadRes;
import com.mireto.common.utils.BitmapUtils;
import com.mireto.common.utils.ChenJingET;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.FileUtils;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ThreadPoolProxyFactory;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.utils.UriUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.PicPopuwindow;
import com.mireto.parent.adapter.AnswerInfoAdapter;
import com.mireto.parent.adapter.PictureGridAdapter;
import com.mireto.parent.entity.PublicAnswerEntity;
import com.mireto.parent.entity.PublicReplyEntity;
import com.mireto.parent.entity.RefreshAnswerEvent;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.entity.VideoResEvent;
import com.mireto.parent.entity.VideoUrlEvent;
import com.mireto.parent.util.FileUpLoad;
import com.mireto.parent.view.EvaluatePop;
import com.mireto.parent.view.SpaceResCard;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Single screen for one answer thread; most behaviour lives in anonymous listeners wired up in
 * setClick, and EventBus subscriptions stay active between initView and onDestroy.
 */
public class PublicAnswerActivity extends BaseActivity {

    private SmartRefreshLayout refresh;
    private ScrollView scrollview;
    private TextView An_title;
    private TextView An_desc;
    /**
     * Thread being viewed, taken from the launching intent; when it is null initDatas does
     * nothing, and getDatas and sendMessage return early.
     */
    private PublicAnswerEntity answerEntity;
    /**
     * True when the launching intent flags the viewer as a manager; it adds the creator's id to
     * the list query and the reply parameters, and changes the bottom labels.
     */
    private boolean isManager;
    /**
     * Filesystem path of the last camera capture, resolved from imageUri in onActivityResult.
     */
    public String imagePath;
    /**
     * Output Uri handed to the camera in startCamera and read back when request code 1 returns.
     */
    public Uri imageUri;
    public File imageFile;
    private LinearLayout ll_domain;
    private LinearLayout ll_more;
    private SpaceResCard spaceResCard;
    private LinearLayout ll_shou;
    private ImageView imv_back;
    private TextView tv_title;
    private TextView tv_right;
    private RecyclerView rv_answer;
    private AnswerInfoAdapter anAdapter;

    private EditText et_answer;
    private CustomGridView gridview;
    private PictureGridAdapter adapter;
    private RelativeLayout rl_video;
    private ImageView con_video;
    private ImageView con_del;
    private LinearLayout ll_res;
    private ImageView imv_picture;
    private ImageView imv_video;
    private PicPopuwindow popuwindow;
    private final int REQUEST_CODE_CHOOSE_IMAGE = 21;
    private final int REQUEST_CODE_CHOOSE_VIDEO = 22;
    /**
     * Current attachments; the same list instance is passed to PictureGridAdapter, so changes here
     * are what the grid shows after setDatas. It holds up to nine image paths or a single video
     * path.
     */
    private List<String> filePath = new ArrayList<>();
    /**
     * Set when the current attachment was captured by the camera; such files are deleted after
     * upload or when removed from the grid, picker files never are.
     */
    private boolean isFromCamera;
    /**
     * Thumbnail width in pixels computed by initGridView and shared with both adapters and the
     * resource card.
     */
    private int rawWidth;
    /**
     * Which kind of media the picker popup was last opened for; it picks the Matisse query, the
     * capture action and how addData lays out the result.
     */
    private boolean videoMode = false;
    /**
     * Thumbnail path for the attached video; the video upload cannot start while it is empty.
     */
    private String picUri;
    /**
     * Last recorder event; kept so its output directory can be deleted once the video is sent,
     * removed or the screen closes.
     */
    private VideoUrlEvent sendEvent;
    /**
     * Reply list shown by anAdapter; getDatas replaces its contents on each load.
     */
    private List<PublicReplyEntity> datas = new ArrayList<>();
    private LinearLayout ll_again;
    private TextView tv_again;
    private TextView tv_evaluate;
    private EvaluatePop evaluatePop;
    /**
     * Minimum gap in milliseconds between two accepted taps on the send button.
     */
    private static final int FAST_CLICK_DELAY_TIME = 2000;
    /**
     * Starts at zero so the first tap is always accepted.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_public_answer);
        // Called before the intent is read and the views are bound, right after the content view
        // is set.
        ChenJingET.assistActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Both extras may be absent: a missing entity leaves the screen empty and a missing role
        // defaults to non-manager.
        answerEntity = (PublicAnswerEntity) getIntent().getSerializableExtra("AnswerEntity");
        isManager = getIntent().getBooleanExtra("Role", false);
        // initView also registers with EventBus and starts the first reply load, so it must run
        // after the extras are read.
        initView();
    }

    /**
     * Handles a recorded video: it replaces every attachment with the single video path, shows the
     * preview in place of the picture grid and enables send. The event's picture Uri becomes
     * picUri directly, so no thumbnail extraction runs in this path. Events missing either Uri are
     * stored in sendEvent but change nothing on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEvent(VideoUrlEvent event) {
        String videoUri = event.getVideoUri();
        picUri = event.getPicUri();
        // Kept even when the Uris are empty, so a later delete, send or destroy still removes the
        // event's output directory.
        sendEvent = event;
        if (!TextUtils.isEmpty(videoUri) && !TextUtils.isEmpty(picUri)) {
            filePath.clear();
            filePath.add(videoUri);
            gridview.setVisibility(View.GONE);
            rl_video.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(picUri)
                    .centerCrop()
                    .thumbnail(0.5f)
                    .into(con_video);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setClickable(true);
        }
    }

    /**
     * Forwards the ids carried by a VideoResEvent; the event's res goes in as videoIds and its
     * picture value as picIds, so sendMessage packs both into one JSON entry. Nothing is sent
     * unless both are non-empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(VideoResEvent event) {
        String resIds = event.getRes();
        String picIds = event.getPicUrl();
        if ((!TextUtils.isEmpty(resIds)) && (!TextUtils.isEmpty(picIds))) {
            sendMessage(picIds, resIds);
        }
    }

    /**
     * Turns uploaded picture results into a comma-joined id string and sends it as pictureIds. For
     * results with ids 3 and 5 the loop builds "3,5," and the trailing comma is cut to "3,5"; an
     * empty list sends an empty string, which still posts the reply text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(ResListEvent event) {
        // A camera capture has only one path, so its first entry is the temporary file, removed
        // now that its upload result has arrived.
        if (isFromCamera) {
            String path = filePath.get(0);
            FileUtils.deletePic(mContext, path);
        }
        List<UpLoadRes> resList = event.getResList();
        String resIds = "";
        if (!resList.isEmpty()) {
            for (UpLoadRes res : resList) {
                resIds += res.getId() + ",";
            }
        }
        // Strips the single trailing comma the loop always leaves after the last id.
        if ((!TextUtils.isEmpty(resIds)) && resIds.contains(",")) {
            resIds = resIds.substring(0, resIds.length() - 1);
        }
        sendMessage(resIds, "");
    }

    /**
     * Binds every view, creates both adapters over the shared lists and sizes the grid before
     * initDatas, so rawWidth is already computed when the resource card receives it.
     */
    private void initView() {
        LinearLayout ll_headview = findViewById(R.id.edu_act_answer_head);
        tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("发送");
        // Send stays hidden until there is text or an attachment; the text watcher, addData and
        // onVideoEvent reveal it.
        tv_right.setVisibility(View.INVISIBLE);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        refresh = findViewById(R.id.edu_f_smart_refresh);
        // Only pull-to-refresh is used; the reply list is loaded in one request with no paging.
        refresh.setEnableLoadmore(false);
        scrollview = findViewById(R.id.edu_f_answer_scrollview);
        An_title = findViewById(R.id.edu_i_public_answer_title);
        An_desc = findViewById(R.id.edu_i_public_answer_desc);
        ll_more = findViewById(R.id.edu_v_space_more);
        spaceResCard = findViewById(R.id.edu_v_space_res_card);
        // The extra resources card starts collapsed; ll_more and ll_shou toggle it open and
        // closed.
        spaceResCard.setVisibility(View.GONE);
        ll_shou = findViewById(R.id.edu_v_space_more_shou);
        ll_shou.setVisibility(View.GONE);
        rv_answer = findViewById(R.id.edu_f_public_answer_recycler);
        anAdapter = new AnswerInfoAdapter(mContext, datas);
        rv_answer.setLayoutManager(new LinearLayoutManager(this));
        rv_answer.setAdapter(anAdapter);
        ll_domain = findViewById(R.id.edu_f_public_answer_domain);
        et_answer = findViewById(R.id.edu_f_pb_et_answer);
        gridview = findViewById(R.id.edu_f_public_gridview);
        adapter = new PictureGridAdapter(mContext, filePath);
        gridview.setAdapter(adapter);
        initGridView();
        rl_video = findViewById(R.id.edu_f_ll_videoplayer);
        con_video = findViewById(R.id.edu_f_imv_video);
        con_del = findViewById(R.id.edu_f_imv_del);
        ll_res = findViewById(R.id.edu_f_answer_ll_res);
        imv_picture = findViewById(R.id.edu_act_answer_picture);
        imv_video = findViewById(R.id.edu_act_answer_video);
        ll_again = findViewById(R.id.edu_f_answer_ll_reply_again);
        tv_again = findViewById(R.id.edu_f_answer_tv_again);
        tv_evaluate = findViewById(R.id.edu_f_answer_tv_evaluate);
        popuwindow = new PicPopuwindow(this);
        // Registered before initDatas so events posted while the first load runs are not missed;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        evaluatePop = new EvaluatePop(this);
        initDatas();
        setClick();
    }

    /**
     * Chooses the bottom controls. The composer (ll_domain, ll_res) is shown only to a manager who
     * did not create the question while status is 1. The creator at status 1, and both the creator
     * and a manager at status 2, get the follow-up row via initbottom. Any other status, or a
     * viewer who is neither manager nor creator, sees no bottom controls. Replies load in every
     * case.
     */
    private void initDatas() {
        if (answerEntity != null) {
            spaceResCard.initDatas(answerEntity, rawWidth);
            SpaceUtil.initText(An_title, answerEntity.getTitle());
            SpaceUtil.initText(An_desc, answerEntity.getDesc());
            SpaceUtil.initText(tv_title, answerEntity.getCreateName());
            String createId = answerEntity.getCreateById();
            // Compares the entity's creator with the userId stored in shared preferences to tell
            // whether the viewer asked the question.
            if (isManager || TextUtils.equals(createId,
                    SharedPreferencesUtil.getString(mContext, "userId"))) {
                int status = answerEntity.getStatus();
                if (status == 1) {
                    if (TextUtils.equals(createId,
                            SharedPreferencesUtil.getString(mContext, "userId"))) {
                        initbottom();
                    } else {
                        ll_domain.setVisibility(View.VISIBLE);
                        ll_res.setVisibility(View.VISIBLE);
                        ll_again.setVisibility(View.GONE);
                    }
                } else if (status == 2) {
                    initbottom();
                } else {
                    ll_domain.setVisibility(View.GONE);
                    ll_again.setVisibility(View.GONE);
                    ll_res.setVisibility(View.GONE);
                }

            } else {
                ll_domain.setVisibility(View.GONE);
                ll_again.setVisibility(View.GONE);
                ll_res.setVisibility(View.GONE);
            }
            getDatas();
        }
    }

    /**
     * Loads all replies for the thread and replaces the list contents. A manager's query adds the
     * creator's id as userId, so for publicId 7, id 12 and creator 40 the query string becomes
     * ?publicId=7&qaId=12&userId=40, while other viewers omit userId. Without a network it only
     * shows a toast.
     */
    private void getDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (answerEntity == null) {
            return;
        }
        String url;
        if (isManager) {
            url = Urls.URL_GET_SpacePmNew + "?publicId=" + answerEntity.getPublicId()
                    + "&qaId=" + answerEntity.getId()
                    + "&userId=" + answerEntity.getCreateById();
        } else {
            url = Urls.URL_GET_SpacePmNew + "?publicId=" + answerEntity.getPublicId()
                    + "&qaId=" + answerEntity.getId();
        }
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (!error) {
                            List<PublicReplyEntity> data = Convert.jsonToList(json, PublicReplyEntity[].class);
                            // Cleared before adding so each load replaces the list instead of
                            // appending; a null parse result leaves it empty.
                            datas.clear();
                            if (data != null) {
                                datas.addAll(data);
                            }
                            for (PublicReplyEntity entity : datas) {
                                // Each entity is prepared with the adapter before the adapter is
                                // handed the full list.
                                SpaceUtil.dealModel(entity, anAdapter);
                            }
                            anAdapter.setDatas(datas);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }

    /**
     * Wires every listener in one place; it runs once, after initDatas has started the first load.
     */
    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftInput(mContext, et_answer);
                finish();
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Reloads the replies; the indicator is closed on its own one second later,
                // whether or not the request has finished.
                getDatas();
                refreshlayout.finishRefresh(1000);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within two seconds of the last accepted one so a double tap does
                // not post the reply twice.
                if (System.currentTimeMillis() - lastClickTime >= FAST_CLICK_DELAY_TIME) {
                    lastClickTime = System.currentTimeMillis();
                    // With attachments, the reply is sent only once the upload finishes and an id
                    // event reaches sendMessage; without them it is posted at once with the text
                    // alone.
                    if (filePath.size() > 0) {
                        EloadingDialog.ShowDialog(mContext, true);
                        // The video preview shows only while a video is attached (videoMode follows
                        // the last popup, even a dismissed one). The video upload needs the
                        // thumbnail path that addData builds on a background thread, so if picUri
                        // is still empty the user is told to retry and the loading dialog is closed.
                        if (rl_video.getVisibility() == View.VISIBLE) {  //视频
                            if (!TextUtils.isEmpty(picUri)) {
                                UpLoadUtil.uploadVideo(mContext, filePath.get(0), picUri);
                            } else {
                                ToastUtil.showShortToast("请稍后重试");
                                EloadingDialog.cancle();
                            }
                        } else { //图片
                            // The picture branch uploads every path in filePath together.
                            FileUpLoad.uploadStringFiles(mContext, filePath);
                        }
                    } else {
                        // Text-only reply with no attachment ids.
                        sendMessage("", "");
                    }
                }
            }
        });
        et_answer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is visible while either text or at least one attachment exists; both
                // operands are always evaluated.
                if (!TextUtils.isEmpty(s) | (!filePath.isEmpty())) {
                    tv_right.setClickable(true);
                    tv_right.setVisibility(View.VISIBLE);
                } else {
                    tv_right.setClickable(false);
                    tv_right.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // ll_more and ll_shou swap visibility so exactly one of them shows along with the card's
        // state.
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spaceResCard.setVisibility(View.VISIBLE);
                ll_shou.setVisibility(View.VISIBLE);
                ll_more.setVisibility(View.GONE);
            }
        });
        ll_shou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spaceResCard.setVisibility(View.GONE);
                ll_shou.setVisibility(View.GONE);
                ll_more.setVisibility(View.VISIBLE);
            }
        });

        imv_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permissions must first be asked for, nothing opens here;
                // onRequestPermissionsResult with code 555 opens the popup after a grant.
                if (PermissionUtil.requestPicturePermissions(PublicAnswerActivity.this, 555)) {
                    // videoMode records which kind of media the popup was opened for. The popup
                    // callbacks and addData read it.
                    videoMode = false;
                    popuwindow.setTop("从相册中选择");
                    popuwindow.setBottom("拍摄照片");
                    popuwindow.showAtLocation(getWindow().getDecorView());
                }
            }
        });

        imv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 666 is answered in onRequestPermissionsResult, which opens the same popup
                // in video mode after a grant.
                if (PermissionUtil.requestPicturePermissions(PublicAnswerActivity.this, 666)) {
                    videoMode = true;
                    popuwindow.setTop("从相册中选择");
                    popuwindow.setBottom("拍摄视频");
                    popuwindow.showAtLocation(getWindow().getDecorView());
                }
            }
        });

        // The popup's first action opens the Matisse gallery picker; its result returns to
        // onActivityResult under code 22 for a single video or 21 for up to nine images.
        popuwindow.setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (videoMode) {  //视频
                    Matisse.from(PublicAnswerActivity.this)
                            .choose(MimeType.ofVideo())
                            .countable(true)
                            .maxSelectable(1)
                            .gridExpectedSize(mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .showSingleMediaType(true)
                            .forResult(REQUEST_CODE_CHOOSE_VIDEO);
                } else { //图片
                    Matisse.from(PublicAnswerActivity.this)
                            .choose(MimeType.ofImage())
                            .countable(true)
                            .maxSelectable(9)
                            .gridExpectedSize(mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .showSingleMediaType(true)
                            .forResult(REQUEST_CODE_CHOOSE_IMAGE);
                }
            }
        });

        // The popup's second action captures new media, recording a video or taking a photo, once
        // the matching permission (777 or 888) is granted; otherwise the same action resumes from
        // onRequestPermissionsResult.
        popuwindow.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (videoMode) { //视频
                    if (PermissionUtil.requestVideoPermissions(PublicAnswerActivity.this, 777)) {
                        goRecorde();
                    }
                } else { //图片
                    if (PermissionUtil.requestCameraPermissions(PublicAnswerActivity.this, 888)) {
                        startCamera();
                    }
                }
            }
        });
        // Removes one picture from the grid, deletes it from disk when it came from the camera,
        // and hides send once no attachment or text is left.
        adapter.setDelCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof String) {
                    String path = o.toString();
                    if (filePath.contains(path)) {
                        filePath.remove(path);
                    }
                    if (isFromCamera) {
                        FileUtils.deletePic(mContext, path);
                    }
                    adapter.setDatas(filePath);
                    if (filePath.isEmpty() && TextUtils.isEmpty(et_answer.getText())) {
                        tv_right.setClickable(false);
                        tv_right.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Removes the attached video: the recorder's output directory is deleted when a recorder
        // event is held, the attachment list is cleared and the preview is hidden.
        con_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendEvent != null) {
                    FileUtils.deleteDir(sendEvent.getOutPut());
                    sendEvent = null;
                }
                filePath.clear();
                rl_video.setVisibility(View.GONE);
                if (filePath.isEmpty() && TextUtils.isEmpty(et_answer.getText())) {
                    tv_right.setClickable(false);
                    tv_right.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Reopens the composer for another reply: text and attachments are cleared, send is hidden
        // and the follow-up row gives way to the input area.
        tv_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_answer.setText("");
                filePath.clear();
                adapter.setDatas(filePath);
                rl_video.setVisibility(View.GONE);
                tv_right.setClickable(false);
                tv_right.setVisibility(View.INVISIBLE);
                ll_domain.setVisibility(View.VISIBLE);
                ll_res.setVisibility(View.VISIBLE);
                ll_again.setVisibility(View.GONE);
            }
        });

        tv_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluatePop.showAtLocation(getWindow().getDecorView());
            }
        });

        // Only an Integer star count from the rating popup is submitted; other values are ignored.
        evaluatePop.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof Integer) {
                    int star = (int) o;
                    setEvaluateStar(star);
                }
            }
        });
    }

    /**
     * 评价
     *
     * @param star
     */
    private void setEvaluateStar(int star) {
        // Posts the star rating for this answer. On status 200 the popup closes, all bottom
        // controls hide and a RefreshAnswerEvent(0) is posted for other subscribers; any other
        // status does nothing, and an unparseable body shows a failure toast.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String url = Urls.URL_PUT_SpaceRate;
        HttpParams params = new HttpParams();
        params.put("id", answerEntity.getId());
        params.put("rating", star);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (!error) {
                            CommonResult info = Convert.fromJson(json, CommonResult.class);
                            if (info != null) {
                                if (info.getStatus() == 200) {
                                    evaluatePop.dismiss();
                                    ll_domain.setVisibility(View.GONE);
                                    ll_again.setVisibility(View.GONE);
                                    ll_res.setVisibility(View.GONE);
                                    EventBus.getDefault().post(new RefreshAnswerEvent(0));
                                }
                            } else {
                                ToastUtil.showShortToast("评价失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 发送消息
     *
     * @param picIds
     * @param videoIds
     */
    private void sendMessage(String picIds, String videoIds) {
        // Posts the reply with the trimmed text and whatever ids were uploaded, then closes the
        // loading dialog in every response path. When both ids are given they are packed by
        // getResJson into videoIds and pictureIds is cleared; otherwise picIds is sent as
        // pictureIds and videoIds goes out empty. On status 200 the list reloads, the follow-up
        // row replaces the composer and the recorder's output directory is deleted.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (answerEntity == null) {
            return;
        }
        String content = "";
        if (!TextUtils.isEmpty(et_answer.getText())) {
            content = et_answer.getText().toString().trim();
        }
        String idjson = "";
        // Example: videoIds "v1" and picIds "t1" give videoIds=[{"videoId":"v1","thumbId":"t1"}]
        // and pictureIds="".
        if ((!TextUtils.isEmpty(videoIds)) && (!TextUtils.isEmpty(picIds))) {
            idjson = getResJson(videoIds, picIds);
            picIds = "";
        }
        String url = Urls.URL_PUT_SpacePmNew;
        HttpParams params = new HttpParams();
        // A manager's reply is addressed to the question's creator through userIds; other viewers
        // send only the space and thread ids.
        if (isManager) {
            params.put("userIds", answerEntity.getCreateById());
            params.put("publicId", answerEntity.getPublicId());
        } else {
            params.put("publicId", answerEntity.getPublicId());
        }
        params.put("qaId", answerEntity.getId());
        params.put("type", "qa");
        params.put("createType", 1);
        params.put("msgText", content);
        params.put("msgExt", "");
        params.put("pictureIds", picIds);
        params.put("soundIds", "");
        params.put("videoIds", idjson);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (error) {
                            ToastUtil.showShortToast("发布失败");
                            EloadingDialog.cancle();
                        } else {
                            CommonResult info = Convert.fromJson(json, CommonResult.class);
                            if (info != null) {
                                if (info.getStatus() == 200) {
                                    ToastUtil.showShortToast("回复成功");
                                    getDatas();
                                    // After a successful reply the composer closes and the
                                    // follow-up button appears, so another reply needs a tap on it
                                    // first.
                                    initbottom();
                                    if (sendEvent != null) {
                                        FileUtils.deleteDir(sendEvent.getOutPut());
                                        sendEvent = null;
                                    }
                                }
                            } else {
                                ToastUtil.showShortToast("发布失败");
                            }
                            EloadingDialog.cancle();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("发布失败");
                        EloadingDialog.cancle();
                    }
                });
    }

    /**
     * Shows the follow-up row instead of the composer. A manager gets a continue-answering label
     * and no rating button; any other viewer gets a follow-up label and the rating button.
     */
    private void initbottom() {
        ll_domain.setVisibility(View.GONE);
        ll_res.setVisibility(View.GONE);
        ll_again.setVisibility(View.VISIBLE);
        if (isManager) {
            tv_again.setText("继续解答");
            tv_evaluate.setVisibility(View.GONE);
        } else {
            tv_again.setText("追问");
            tv_evaluate.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Replaces the attachments rather than adding to them, so a new pick discards the previous
     * one. videoMode decides whether the paths are shown as a single video preview or as the picture
     * grid.
     */
    public void addData(List<String> paths) {
        filePath.clear();
        filePath.addAll(paths);
        if (videoMode) { //视频
            gridview.setVisibility(View.GONE);
            rl_video.setVisibility(View.VISIBLE);
            if (!filePath.isEmpty()) {
                // The video file itself is passed to Glide to draw the preview frame.
                Glide.with(PublicAnswerActivity.this)
                        .load(filePath.get(0))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .crossFade()
                        .centerCrop()
                        .into(new GlideDrawableImageViewTarget(con_video));
                // The thumbnail is extracted off the main thread, and picUri is set on the main
                // thread once the file is written, if that video is still the attachment. Until
                // then, tapping send in video mode only shows the retry toast.
                final String video = filePath.get(0);
                picUri = null;
                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video,
                                MediaStore.Images.Thumbnails.MINI_KIND);
                        final String thumb = BitmapUtils.bitmap2File(bitmap, "/Thumbnail");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!filePath.isEmpty() && video.equals(filePath.get(0))) {
                                    picUri = thumb;
                                }
                            }
                        });
                    }
                });
            }
        } else { //图片
            gridview.setVisibility(View.VISIBLE);
            rl_video.setVisibility(View.GONE);
            adapter.setDatas(filePath);
        }
        // Send is enabled even when paths is empty, unlike the text watcher's rule.
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setClickable(true);
    }

    /**
     * Resumes the action that asked for permission, keyed by the same codes used at the request
     * sites: 555 picture popup, 666 video popup, 777 recorder, 888 camera. Only the first grant
     * result is checked, and a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 555) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Sets videoMode again because the popup callbacks read it after the grant.
                videoMode = false;
                popuwindow.setTop("从相册中选择");
                popuwindow.setBottom("拍摄照片");
                popuwindow.showAtLocation(getWindow().getDecorView());
            } else {
                ToastUtil.showShortToast("权限被禁止，无法发布图片！");
            }
        } else if (requestCode == 666) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                videoMode = true;
                popuwindow.setTop("从相册中选择");
                popuwindow.setBottom("拍摄视频");
                popuwindow.showAtLocation(getWindow().getDecorView());
            } else {
                ToastUtil.showShortToast("权限被禁止，无法发布视频！");
            }
        } else if (requestCode == 777) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goRecorde();
            } else {
                ToastUtil.showShortToast("权限被禁止，无法拍摄视频！");
            }
        } else if (requestCode == 888) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                ToastUtil.showShortToast("权限被禁止，无法拍摄照片！");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cases 21 and 22 come from the Matisse picker and case 1 from startCamera; the local
        // filePath lists hide the field of the same name and are passed to addData, which copies
        // them into it.
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_IMAGE:
                if (resultCode == RESULT_OK) {
                    List<String> filePath = Matisse.obtainPathResult(data);
                    // Gallery files are not owned by this screen, so they must not be deleted
                    // after upload.
                    isFromCamera = false;
                    addData(filePath);
                }
                break;
            case REQUEST_CODE_CHOOSE_VIDEO:
                if (resultCode == RESULT_OK) {
                    List<String> filePath = Matisse.obtainPathResult(data);
                    isFromCamera = false;
                    addData(filePath);
                }
                break;
            // Camera result: resultCode is not checked here; the photo is attached only when the
            // output Uri decodes to a bitmap, so a cancelled capture with no image adds nothing.
            // The bitmap is used only for that check.
            case 1:
                try {
                    if (imageUri != null) {
                        imagePath = UriUtil.getPath(this, imageUri);
                        Bitmap bitmap;
                        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        if (bitmap != null) {
                            List<String> filePath = new ArrayList<>();
                            filePath.add(imagePath);
                            isFromCamera = true;
                            addData(filePath);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while resolving or decoding the capture drops the temporary file
                    // reference and leaves the attachments unchanged.
                    imageFile = null;
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the recorder with SendSmallVideoActivity's settings; the recorder then opens
     * SendSmallVideoActivity.
     */
    public void goRecorde() {
        SendSmallVideoActivity.record(this);
    }

    /**
     * Starts the system camera writing into a new temporary file, with request code 1. It returns
     * silently when no camera app handles the intent and shows a toast when the file could not be
     * created.
     */
    public void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        try {
            imageFile = FileUtils.createTmpFile(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imageFile != null && imageFile.exists()) {
            // From API 24 a file Uri handed to another app is rejected, so newer systems register
            // the path in MediaStore and pass the returned content Uri instead.
            if (Build.VERSION.SDK_INT < 24) {
                imageUri = Uri.fromFile(imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 1);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                imageUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 1);
            }
        } else {
            ToastUtil.showShortToast("照片不存在");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (sendEvent != null) {
            FileUtils.deleteDir(sendEvent.getOutPut());
            sendEvent = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initGridView();
    }

    /**
     * Sizes thumbnails for the current screen. On a phone in portrait, three columns share the
     * width left after 50 dp of margins: if dip2px(50) returns 150 on a 1080-pixel screen,
     * rawWidth is (1080 - 150) / 3 = 310. Otherwise, on a tablet or in landscape, columns are a
     * fixed 120 dp wide and as many as fit are shown. Both adapters receive the width; the
     * portrait branch does nothing while gridview is still null.
     */
    private void initGridView() {
        if (mContext != null) {
            if (ScreenUtil.isPortrait(mContext) && (!ScreenUtil.isPadOnly(mContext))) {
                if (gridview != null) {
                    WindowManager manager = getWindowManager();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    manager.getDefaultDisplay().getMetrics(outMetrics);
                    int width = outMetrics.widthPixels;
                    rawWidth = (width - DensityUtil.dip2px(mContext, 50)) / 3;
                    if (adapter != null) {
                        adapter.setRawWidth(rawWidth);
                    }
                    gridview.setNumColumns(3);
                    gridview.setColumnWidth(rawWidth);
                    gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                    gridview.setStretchMode(GridView.STRETCH_SPACING);
                    if (anAdapter != null) {
                        anAdapter.setRawWidth(rawWidth);
                        anAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                rawWidth = DensityUtil.dip2px(mContext, 120);
                if (adapter != null) {
                    adapter.setRawWidth(rawWidth);
                }
                if (gridview != null) {
                    gridview.setNumColumns(GridView.AUTO_FIT);
                    gridview.setColumnWidth(rawWidth);
                    gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                    gridview.setStretchMode(GridView.STRETCH_SPACING);
                }
                if (anAdapter != null) {
                    anAdapter.setRawWidth(rawWidth);
                    anAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds a one-element JSON array pairing the uploaded video id with its thumbnail id, the
     * form sendMessage sends as videoIds.
     */
    private String getResJson(String resIds, String picIds) {
        JsonArray idArray = new JsonArray();
        JsonObject idObj = new JsonObject();
        idObj.addProperty("videoId", resIds);
        idObj.addProperty("thumbId", picIds);
        idArray.add(idObj);
        return idArray.toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }
}
