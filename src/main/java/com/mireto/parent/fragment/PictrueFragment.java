/*
 * Builds a photo post for the user's space: a text, up to nine picked images and a publishing
 * scope, then sends it. The view is inflated once, and initView wires the grid, the popups and
 * EventBus, and starts initData to load the scope dropdown. The host passes picked paths to
 * addData, an OffThread makes thumbnails off the main thread, and the handler puts them in the
 * grid. publicImage uploads the paths through UpLoadUtil; onResEvent then gets the upload ids and
 * calls publicDynamic, which posts the dynamic. datas (grid tiles) and filePath (image paths) are
 * kept in the same order.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.UpLoadRes;
import com.mireto.common.utils.BitmapUtils;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.FileUtils;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.PicPopuwindow;
import com.mireto.parent.activity.SpaceGeralActivity;
import com.mireto.parent.adapter.PicGridAdapter;
import com.mireto.parent.entity.PictureModel;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.entity.UserOrgan;
import com.mireto.parent.view.SpaceDropView;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc：空间-发布动态-照片
 */
public class PictrueFragment extends Fragment {

    private Context mContext;
    private View view;

    /**
     * Request code given to Matisse's forResult when the album picker is opened.
     */
    private int REQUEST_CODE_CHOOSE_IMAGE = 21;
    private EditText et_content;
    private CustomGridView gridview;
    private PicGridAdapter adapter;
    private PicPopuwindow popuwindow;
    /**
     * Grid tiles; a PictureModel(true) is the add tile, kept last while fewer than nine images are
     * picked.
     */
    private List<PictureModel> datas = new ArrayList<>();
    private TextView tv_publicTo;//设置发布的范围
    private SpaceDropView sendToPop;
    private ArrayList<CheckEntity> sendList = new ArrayList<>();
    private SpaceGeralActivity act;

    /**
     * Null until the user picks a scope in the dropdown; getScopeJson then falls back to the
     * personal space.
     */
    private CheckEntity currentCheck;  //当前选中的对象
    /**
     * Side of a square thumbnail in pixels, set by initGridView and read by OffThread when it
     * scales bitmaps.
     */
    private int rawWidth;
    private boolean isFromCamera;//是否来自相机
    /**
     * Scope type sent in the RefreshEvent after a post; it starts at 1, the type given to the
     * personal-space entry.
     */
    private int type = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host; any other activity type throws ClassCastException here.
        act = (SpaceGeralActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so a later onCreateView reuses it and initView, with its EventBus
        // registration, runs once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_select_picture, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Column count and tile width depend on orientation, so they are recomputed on rotation.
        initGridView();
    }

    private void initGridView() {
        if ((mContext == null | act == null)) return;
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {//手机竖屏的时候
            if (gridview != null) {
                WindowManager manager = act.getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                manager.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels;
                // Three columns fill the screen width less 50dp; e.g. 1080px wide at density 3
                // gives (1080 - 150) / 3 = 310px per tile.
                rawWidth = (width - DensityUtil.dip2px(mContext, 50)) / 3;
                if (adapter != null) adapter.setRawWidth(rawWidth);
                gridview.setNumColumns(3);
                gridview.setColumnWidth(rawWidth);
                gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                gridview.setStretchMode(GridView.STRETCH_SPACING);
            }
        } else {
            // Tablets and landscape use fixed 120dp tiles, and AUTO_FIT lets the grid hold as many
            // columns as fit.
            rawWidth = DensityUtil.dip2px(mContext, 120);
            if (adapter != null) adapter.setRawWidth(rawWidth);
            if (gridview != null) {
                gridview.setNumColumns(GridView.AUTO_FIT);
                gridview.setColumnWidth(rawWidth);
                gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                gridview.setStretchMode(GridView.STRETCH_SPACING);
            }
        }
    }

    private void initView() {
        et_content = (EditText) view.findViewById(R.id.edu_f_public_content);
        tv_publicTo = (TextView) view.findViewById(R.id.edu_f_transmit_to);
        gridview = (CustomGridView) view.findViewById(R.id.edu_f_public_gridview);
        adapter = new PicGridAdapter(mContext, datas, 0);
        gridview.setAdapter(adapter);
        initGridView();
        popuwindow = new PicPopuwindow(act);
        popuwindow.setTop("从相册中选择");
        popuwindow.setBottom("拍摄照片");
        // Reads the theme's primary color for the dropdown's pressed state, with green if the
        // attribute is missing.
        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        int pressColor = typedArray.getColor(0, Color.GREEN);
        typedArray.recycle();
        // Seeds the personal-space entry so the dropdown has an option before the network reply or
        // when it fails.
        sendList.add(new CheckEntity(SharedPreferencesUtil.getString(mContext, "userId"), "个人空间", "1"));
        sendToPop = new SpaceDropView(act, sendList, pressColor);
        sendToPop.setWidth(150);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        initData();
        setClick();
    }

    /**
     * 上传照片成功，刷新上传返回的id,进行动态发布
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(ResListEvent event) {
        // A camera shot is a file of its own, so it is deleted once the upload result arrives.
        if (isFromCamera) {//删除拍摄的图片
            String path = filePath.get(0);
            FileUtils.deletePic(mContext, path);
        }
        List<UpLoadRes> resList = event.getResList();
        // Joins ids with commas and drops the trailing one: ids 12 and 15 give "12,15," then
        // "12,15". An empty result list leaves "", so the post goes out with no picture ids.
        String resIds = "";
        if (!resList.isEmpty()) {
            for (UpLoadRes res : resList) {
                resIds += res.getId() + ",";
            }
        }
        if (!TextUtils.isEmpty(resIds) && resIds.contains(",")) {
            resIds = resIds.substring(0, resIds.length() - 1);
        }
        publicDynamic(resIds);
    }

    /**
     * 请求发布的范围
     */
    private void initData() {
        // The add tile is the grid's only tile until images are picked.
        datas.add(new PictureModel(true));
        adapter.setDatas(datas);
        // Offline, the dropdown keeps just the personal-space entry.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = Urls.URL_GET_Organ + "?userId=" + SharedPreferencesUtil.getString(mContext, "userId");
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (!error) {
                            List<UserOrgan> list = Convert.jsonToList(json, UserOrgan[].class);
                            sendList.clear();
                            // The list was cleared above, so the personal entry is added again
                            // ahead of the organizations.
                            sendList.add(new CheckEntity(SharedPreferencesUtil.getString(mContext, "userId"), "个人空间", "1"));
                            if (list != null && !list.isEmpty()) {
                                for (UserOrgan organ : list) {
                                    sendList.add(new CheckEntity(organ.getId(), organ.getName(), organ.getType()));
                                }
                            }
                            // Groups entries by type, with the TreeMap in ascending string order
                            // of keys, and rebuilds sendList group by group.
                            Map<String, ArrayList> map = sort(sendList);
                            sendList.clear();
                            for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
                                String key = it.next();
                                ArrayList<CheckEntity> group = map.get(key);
                                sendList.addAll(group);
                            }
                            sendToPop.setDatas(sendList);
                        }
                    }
                });
    }

    /**
     * Groups the CheckEntity items by getNickName, which holds the scope type. Keys compare as
     * strings, so "10" sorts before "2", and each group keeps the input order. A non-CheckEntity
     * element throws ClassCastException.
     */
    public Map<String, ArrayList> sort(ArrayList list) {
        TreeMap<String, ArrayList> groups = new TreeMap<String, ArrayList>();
        for (int i = 0; i < list.size(); i++) {
            CheckEntity entity = (CheckEntity) list.get(i);
            if (groups.containsKey(entity.getNickName())) {
                ArrayList group = groups.get(entity.getNickName());
                group.add(entity);
            } else {
                ArrayList group = new ArrayList();
                group.add(entity);
                groups.put(entity.getNickName(), group);
            }
        }
        return groups;
    }


    /**
     * Paths of the picked images, in the same order as the image tiles in datas.
     */
    private List<String> filePath = new ArrayList<String>();

    /**
     * Replaces the current selection instead of adding to it. Each call makes a new OffThread that
     * copies filePath as it is built. The grid changes only when that thread's message arrives.
     */
    public void addData(List<String> paths) {
        datas.clear();
        filePath.clear();
        filePath.addAll(paths);
        working = true;
        offThread = new OffThread(act);
        new Thread(offThread).start();
    }

    /**
     * Volatile so worker threads see the false that onDestroy writes.
     */
    volatile boolean working = true;
    private OffThread offThread;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A worker that has not yet checked working skips its pass, and pending thumbnail messages
        // are removed so the grid is not touched after destruction.
        working = false;
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Only the thread of the latest pick is shown; an earlier pick's late result
                    // is dropped.
                    if (msg.obj == offThread) {
                        datas.addAll(offThread.thumbs);
                        // The add tile comes back only below nine paths, the picker's limit.
                        if (filePath.size() < 9) {
                            datas.add(new PictureModel(true));
                        }
                        if (adapter != null) adapter.setDatas(datas);
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }

    };

    public class OffThread implements Runnable {
        WeakReference<SpaceGeralActivity> mThreadActivityRef;
        // The paths of this pick, copied on the main thread, and the thumbnails built from them,
        // which the main thread reads only after the message below.
        private final List<String> paths = new ArrayList<>(filePath);
        /**
         * Filled only by run; the handler reads it after the message, when the pass is done.
         */
        private final List<PictureModel> thumbs = new ArrayList<>();

        public OffThread(SpaceGeralActivity activity) {
            mThreadActivityRef = new WeakReference<SpaceGeralActivity>(activity);
        }

        @Override
        public void run() {
            if (mThreadActivityRef == null) return;
            // The whole list is processed in one pass. A path whose thumbnail throws gets an empty
            // tile, so the pass ends and the tiles keep filePath's order. onDestroy clears working.
            if (working) {
                for (String path : paths) {
                    Bitmap softbitmap = null;
                    try {
                        // Tries the media store thumbnail for the image's id first, cropping it to
                        // a rawWidth square and recycling the source. If that gives null, it
                        // decodes a thumbnail from the file path.
                        String idFromPath = BitmapUtils.getImageIdFromPath(mContext.getContentResolver(), path);
                        Bitmap sourceBitmap = BitmapUtils.getThumbnailsFromImageId(mContext.getContentResolver(), idFromPath);
                        softbitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, rawWidth, rawWidth, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        if (softbitmap == null) {
                            softbitmap = BitmapUtils.getImageThumbnail(path, rawWidth, rawWidth);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed path still adds a tile, holding a null bitmap, so tile positions
                    // stay aligned with filePath.
                    thumbs.add(new PictureModel(softbitmap));
                }
                Message message = new Message();
                message.what = 1;
                // The runnable is the message object, so the handler can check that it is still
                // the latest offThread.
                message.obj = this;
                handler.sendMessage(message);
            }
        }
    }


    private void setClick() {
        tv_publicTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToPop.showAsDropDown(v);
            }
        });
        sendToPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                if (entity != null) {
                    tv_publicTo.setText(entity.getName());
                    currentCheck = entity;
                    // nickName holds the numeric scope type; a non-numeric value throws
                    // NumberFormatException here.
                    type = Integer.valueOf(currentCheck.getNickName());
                }
            }
        });
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Tapping the add tile opens the photo source popup only when the permission call
                // returns true; 555 is its request code.
                if (PermissionUtil.requestPicturePermissions(act, 555)) {
                    SoftInputUtil.hideSoftInput(mContext, et_content);
                    showPopuwidow();
                }
            }
        });
        adapter.setDelCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof PictureModel) {
                    PictureModel entity = (PictureModel) o;
                    // With nine images there is no add tile, so one is appended before the
                    // removal. Nine images become eight plus the add tile. It goes at the end, so
                    // the index found below is unchanged.
                    if (datas.size() == 9 && !datas.get(8).isAdd()) {
                        datas.add(new PictureModel(true));
                    }
                    // Tiles follow filePath's order, so the removed tile's path goes too and is
                    // not uploaded.
                    int index = datas.indexOf(entity);
                    datas.remove(entity);
                    if (isFromCamera) {//删除拍摄的图片
                        String path = filePath.get(0);
                        FileUtils.deletePic(mContext, path);
                    }
                    // indexOf gives -1 for a tile not in the list, and then no path is removed.
                    if (index >= 0) filePath.remove(index);
                    adapter.setDatas(datas);
                }
            }
        });
        popuwindow.setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                // Opens the album picker for up to nine images; the result goes to the activity
                // under REQUEST_CODE_CHOOSE_IMAGE.
                Matisse.from(act)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(9)
                        .gridExpectedSize(mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showSingleMediaType(true)
                        .forResult(REQUEST_CODE_CHOOSE_IMAGE);
            }
        });
        popuwindow.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                // The camera starts only when the permission call with request code 888 returns
                // true.
                if (PermissionUtil.requestCameraPermissions(act, 888)) {
                    act.startCamera();
                }
            }
        });
    }

    /**
     * Publishing entry point for the host. With images it uploads first and onResEvent finishes
     * the post. Without images it needs non-empty text. If the view was never created, nothing
     * happens.
     */
    public void publicImage() {
        if (!filePath.isEmpty()) {//上传图片
            EloadingDialog.ShowDialog(mContext, true);
            UpLoadUtil.uploadPictures(mContext, filePath);
        } else {//纯文本发布
            if (et_content != null) {
                if (!TextUtils.isEmpty(et_content.getText())) {
                    EloadingDialog.ShowDialog(mContext, true);//纯文本发布
                    publicDynamic("");
                } else {
                    ToastUtil.showShortToast("内容不能为空");
                }
            }
        }
    }

    /**
     * 进行动态发布
     */
    private void publicDynamic(String resIds) {
        // Callers show the loading dialog first, so each exit here and in the callbacks cancels
        // it.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
            return;
        }
        String content = "";
        if (!TextUtils.isEmpty(et_content.getText())) {
            content = et_content.getText().toString().trim();
        }
        // The scope is read at send time, so the latest dropdown choice is used.
        String scopeJson = getScopeJson();
        String url = Urls.URL_PUT_DynamicAdd;
        HttpParams params = new HttpParams();
        params.put("type", "moments");//动态类型
        params.put("msgText", content);//文本内容
        params.put("msgExt", "");//多参数
        // Sharing is always allowed for these posts.
        params.put("ifShared", 1);//是否允许转发
        params.put("scopeJson", scopeJson);//发布范围
        params.put("pictureIds", resIds);//照片id串
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params)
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
                                // Only status 200 closes the activity, posts a RefreshEvent with
                                // the chosen type and deletes compressed files. Any other status
                                // just closes the dialog, with no message.
                                if (info.getStatus() == 200) {//发布成功
                                    ToastUtil.showShortToast("发布空间动态成功");
                                    act.finish();
                                    EventBus.getDefault().post(new RefreshEvent(true, type));
                                    BitmapUtils.delCompressFile(mContext);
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
     * Returns a one-element JSON array such as [{"scopeType":2,"scopeId":"..."}]. With no choice
     * made it uses type 1 and the user's id.
     */
    private String getScopeJson() {
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        if (currentCheck == null) {
            object.addProperty("scopeType", 1);
            object.addProperty("scopeId", SharedPreferencesUtil.getString(mContext, "userId"));
        } else {
            object.addProperty("scopeType", Integer.valueOf(currentCheck.getNickName()));
            object.addProperty("scopeId", currentCheck.getId());
        }
        array.add(object);
        return array.toString();
    }

    /**
     * Shown only once the view exists, since the popup is anchored to it.
     */
    public void showPopuwidow() {
        if (popuwindow != null && view != null) popuwindow.showAtLocation(view);
    }

    public void hideInput() {
        if (mContext != null && et_content != null) SoftInputUtil.hideSoftInput(mContext, et_content);
    }

    /**
     * Set by the host when the paths came from the camera; the file at the first path is then
     * deleted after upload or when a tile is removed.
     */
    public void setFromCamera(boolean fromCamera) {
        isFromCamera = fromCamera;
    }
}
