/*
 * Builds the screen for publishing a post that holds text and at most one video, sent to a chosen
 * scope. A video path arrives in one of two ways: addData makes a preview thumbnail on a worker
 * thread and hands it to the main thread through handler, or a VideoUrlEvent carries a ready
 * thumbnail file. Either way filePath is replaced and the add grid is swapped for the preview box.
 * publicVideo() compresses and uploads the video on a pool thread, and a later VideoResEvent with
 * both uploaded ids drives publicVideo(String, String), which sends the post with scope JSON built
 * from currentCheck. Text-only posts skip the upload and go straight to the posting step with
 * empty ids, and the loading dialog opened before posting is closed in that posting step.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mabeijianxi.smallvideorecord2.FileUtils;
import com.mabeijianxi.smallvideorecord2.LocalMediaCompress;
import com.mabeijianxi.smallvideorecord2.model.AutoVBRMode;
import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.ThreadPoolProxyFactory;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.PicPopuwindow;
import com.mireto.parent.activity.SpaceGeralActivity;
import com.mireto.parent.adapter.PicGridAdapter;
import com.mireto.parent.entity.PictureModel;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.parent.entity.UserOrgan;
import com.mireto.parent.entity.VideoResEvent;
import com.mireto.parent.entity.VideoUrlEvent;
import com.mireto.parent.view.SpaceDropView;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublicVideoFragment extends Fragment {
    private View view;
    private EditText et_content;
    private RelativeLayout rl_container;
    private ImageView imv_video, imv_del;
    private CustomGridView gridview;
    private PicGridAdapter adapter;
    /**
     * Matisse is started from the activity, so the picked result with this request code reaches
     * the activity rather than this fragment.
     */
    private int REQUEST_CODE_CHOOSE_VIDEO = 22;
    private List<PictureModel> datas = new ArrayList<>();
    private PicPopuwindow popuwindow;
    private SpaceGeralActivity act;
    private SpaceDropView sendToPop;
    /**
     * Keeps OffThread's loop running: addData sets it true, the loop clears it after sending a
     * thumbnail, and onDestroy clears it to stop the thread.
     */
    boolean working = true;
    /**
     * Holds the selected video path; only index 0 is read, by the thumbnail thread and by
     * publicVideo(), and an empty list means a text-only post.
     */
    private List<String> filePath = new ArrayList<>();
    private TextView tv_sendTo;
    /**
     * Scope picked in the drop-down; null means the user's personal space, as getJsonString shows.
     */
    private CheckEntity currentCheck;
    /**
     * Screen width in pixels, read once in initView and used to size the preview thumbnail.
     */
    private int width;
    /**
     * Last VideoUrlEvent received; its output directory is deleted on removal, after upload and in
     * onDestroy, and the field is then nulled so the deletion happens once.
     */
    private VideoUrlEvent sendEvent;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a SpaceGeralActivity; act supplies
        // window metrics, pop-up parents, permission requests, recording and finishing after a
        // post.
        act = (SpaceGeralActivity) getActivity();
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so initView, and with it the one
        // EventBus registration, runs once per instance; EventBus throws if a subscriber registers
        // twice.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_select_video, container, false);
            initView();
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(VideoResEvent event) {
        String resIds = event.getRes();
        String picIds = event.getPicUrl();
        // An event missing either id is dropped and no post is sent.
        if (!TextUtils.isEmpty(resIds) && !TextUtils.isEmpty(picIds)) {
            publicVideo(resIds, picIds);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEvent(VideoUrlEvent event) {
        String videoUri = event.getVideoUri();
        String picUri = event.getPicUri();
        // Stored even when the URIs are empty, so its output directory is still cleaned up later.
        sendEvent = event;
        if (!TextUtils.isEmpty(videoUri) && !TextUtils.isEmpty(picUri)) {
            // A recorded video replaces any earlier selection, leaving one entry in filePath.
            filePath.clear();
            filePath.add(videoUri);
            gridview.setVisibility(View.GONE);
            rl_container.setVisibility(View.VISIBLE);
            // Decodes the thumbnail file on the main thread; a null result from decodeFile leaves
            // the preview blank.
            Bitmap bitmap = BitmapFactory.decodeFile(picUri);
            imv_video.setImageBitmap(bitmap);
        }
    }

    private void initView() {
        et_content = (EditText) view.findViewById(R.id.edu_f_public_content);
        gridview = (CustomGridView) view.findViewById(R.id.edu_f_public_gridview);
        adapter = new PicGridAdapter(mContext, datas,1);
        gridview.setAdapter(adapter);
        rl_container =  view.findViewById(R.id.edu_f_ll_videoplayer);
        imv_video = view.findViewById(R.id.edu_f_imv_video);
        imv_del = view.findViewById(R.id.edu_f_imv_del);
        tv_sendTo = view.findViewById(R.id.edu_f_transmit_to);
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        // Index 0 is colorPrimary, with Color.GREEN when the theme lacks it; the value colours the
        // scope drop-down.
        int color = typedArray.getColor(0, Color.GREEN);
        typedArray.recycle();
        // Seeds the personal-space entry, nickName "1", so the drop-down has a choice before or
        // without the organisation request.
        sendList.add(new CheckEntity(SharedPreferencesUtil.getString(mContext,"userId"),"个人空间","1"));
        sendToPop = new SpaceDropView(act,sendList, color);
        sendToPop.setWidth(150);
        popuwindow = new PicPopuwindow(act);
        popuwindow.setTop("从相册中选择");
        popuwindow.setBottom("拍摄视频");
        EventBus.getDefault().register(this);
        initData();
        setClick();
    }


    /**
     * Entries of the scope drop-down; each nickName holds a scope type as a decimal string, which
     * setClick and getJsonString parse with Integer.valueOf.
     */
    private ArrayList<CheckEntity> sendList = new ArrayList<>();
    private void initData() {
        // Adds the single grid entry built with true; the adapter's add action on it fires the
        // callback set in setClick.
        datas.add(new PictureModel(true));
        adapter.setDatas(datas);
        // Offline, only a toast is shown and sendList keeps just the personal-space entry.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String httpUrl = Urls.URL_GET_Organ + "?userId=" + SharedPreferencesUtil.getString(mContext,"userId");
            OkGo.<String>get(httpUrl).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String body = response.body();
                    boolean error = ConnectUtil.checkError(mContext, body,"");
                    if (!error) {
                        List<UserOrgan> userOrgans = Convert.jsonToList(body, UserOrgan[].class);
                        // The list is rebuilt from scratch on each response, so the seeded
                        // personal entry is not duplicated.
                        sendList.clear();
                        sendList.add(new CheckEntity(SharedPreferencesUtil.getString(mContext,"userId"),"个人空间","1"));
                        if(userOrgans != null  && !userOrgans.isEmpty()){
                            for (UserOrgan organ:userOrgans) {
                                sendList.add(new CheckEntity(organ.getId(),organ.getName(),organ.getType()));
                            }
                        }
                        // Regroups by scope type so entries of one type sit together; for types
                        // "1", "2", "1" the result is both "1" entries in their original order,
                        // then the "2" entry.
                        Map<String, ArrayList> groups = sort(sendList);
                        sendList.clear();
                        Set<String> keySet = groups.keySet();
                        //使用迭代器遍历treemap集合
                        for(Iterator<String> it=keySet.iterator();it.hasNext();){
                            String key=it.next();
                            ArrayList group=groups.get(key);
                            sendList.addAll(group);
                        }
                        sendToPop.setDatas(sendList);
                    }
                }
            });
        }
    }

    /**
     * Groups entries in a TreeMap keyed by nickName, keeping list order inside each group; keys
     * sort as strings, so "10" comes before "2".
     */
    public Map<String,ArrayList> sort(ArrayList<CheckEntity> list){
        TreeMap<String,ArrayList> groups=new TreeMap<String,ArrayList>();
        for(int i=0;i<list.size();i++){
            if(groups.containsKey(list.get(i).getNickName())){//map 中已经存在此组成员
                ArrayList group= groups.get(list.get(i).getNickName());
                group.add(list.get(i));
            }else{          //map中不存在此组成员
                ArrayList group=new ArrayList();
                group.add(list.get(i));
                groups.put(list.get(i).getNickName(),group);
            }
        }
        return groups;
    }


    public void addData(List<String> data){
        filePath.clear();
        filePath.addAll(data);
        working = true;
        // Each call starts a new thread, and all such threads share the fragment's working flag.
        new Thread(new OffThread(act)).start();
    }


    /**
     * 线程执行部分
     */
    public class OffThread implements Runnable {
        //使用弱引用,不让线程阻止Activity被回收
        WeakReference<SpaceGeralActivity> mThreadActivityRef;
        /**
         * Only the activity is held weakly; as an inner class the runnable still reaches the
         * fragment for filePath, width and handler.
         */
        public OffThread(SpaceGeralActivity activity) {
            mThreadActivityRef = new WeakReference<SpaceGeralActivity>(activity);
        }

        @Override
        public void run() {
            if(mThreadActivityRef == null){
                return;
            }
            // If any step throws, working stays true and the loop tries again at once; it ends
            // after a message is sent or when onDestroy clears the flag.
            while (working) {
                try {
                    // Only the first path is used, and the call returns null when the file cannot
                    // be decoded.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath.get(0),MediaStore.Images.Thumbnails.MINI_KIND);
                    // Scales and crops to the screen width less DensityUtil.px2dip(mContext, 30)
                    // by DensityUtil.dip2px(mContext, 200); extractThumbnail returns null for a
                    // null source, and the handler then ignores the message.
                    Bitmap softbitmap = ThumbnailUtils.extractThumbnail(bitmap, width - DensityUtil.px2dip(mContext, 30), DensityUtil.dip2px(mContext,200));
                    Message message = new Message();
                    message.what = 1;
                    message.obj = softbitmap;
                    // The bitmap crosses to the main thread through the handler because views may
                    // only be changed there.
                    handler.sendMessage(message);
                    working = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    // 收到视频缩略图后显示预览
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created with the fragment on the thread constructing it and uses that
            // thread's Looper; what 1 is OffThread's thumbnail message.
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof Bitmap) {
                        if(gridview != null && rl_container != null){
                            gridview.setVisibility(View.GONE);
                            rl_container.setVisibility(View.VISIBLE);
                        }
                        if(imv_video != null){
                            imv_video.setImageBitmap((Bitmap) msg.obj);
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing working stops OffThread's loop, and dropping all queued messages keeps a late
        // thumbnail from being applied after destruction.
        working = false;
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if(sendEvent != null){
            // Removes the recorder output directory of a video that was neither published nor
            // removed.
            FileUtils.deleteDir(sendEvent.getOutPut());
            sendEvent = null;
        }
    }

    private void setClick() {
        tv_sendTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToPop.showAsDropDown(v);
            }
        });
        sendToPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                if(entity != null){
                    tv_sendTo.setText(entity.getName());
                    currentCheck = entity;
                    // type travels in the RefreshEvent posted after a successful post; a nickName
                    // that is not a decimal integer throws NumberFormatException here.
                    type = Integer.valueOf(currentCheck.getNickName());
                }
            }
        });
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                //点击添加按钮
                if (PermissionUtil.requestPicturePermissions(act, 666)) {
                    showPopuwidow();
                }
            }
        });

        // The top option opens Matisse for one video from the gallery, returned to the activity
        // under REQUEST_CODE_CHOOSE_VIDEO.
        popuwindow.setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                //点击从相册中上传
                Matisse.from(act)
                        .choose(MimeType.ofVideo())
                        .countable(true)
                        .maxSelectable(1)
                        .gridExpectedSize(mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showSingleMediaType(true)
                        .forResult(REQUEST_CODE_CHOOSE_VIDEO);
            }
        });

        popuwindow.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                //拍摄视频
                if (PermissionUtil.requestVideoPermissions(act, 777)) {
                    act.goRecorde();
                }
            }
        });

        imv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the add grid and clears preview and filePath, so the next publicVideo()
                // call sends a text-only post.
                gridview.setVisibility(View.VISIBLE);
                rl_container.setVisibility(View.GONE);
                imv_video.setImageBitmap(null);
                if(sendEvent != null){
                    FileUtils.deleteDir(sendEvent.getOutPut());
                    sendEvent = null;
                }
                filePath.clear();
            }
        });
    }

    public void publicVideo() {
        if (!filePath.isEmpty()) {
            // 10*1024*1024 is 10,485,760, the 10M named in the toast; a larger file stops here
            // before the dialog opens.
            if (FileUtils.getFileSize(filePath.get(0))>10*1024*1024){
                ToastUtil.showShortToast("单个上传视频不能超过10M");
                return;
            }
            // This dialog is cancelled by publicVideo(String, String), when offline or in its callbacks.
            EloadingDialog.ShowDialog(mContext,true);
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                @Override
                public void run() {
                    LocalMediaConfig.Buidler buidler = new LocalMediaConfig.Buidler();
                    // Compresses to H.264 with AutoVBRMode at 15 frames per second, with thumbnail
                    // capture time 1, on the pool thread because compression blocks.
                    LocalMediaConfig config = buidler
                            .setVideoPath(filePath.get(0))
                            .captureThumbnailsTime(1)
                            .doH264Compress(new AutoVBRMode())
                            .setFramerate(15)
                            .build();
                    OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(config).startCompress();
                    // Uploads the compressed video and thumbnail; nothing is posted here, the post
                    // is sent by publicVideo(String, String) once a VideoResEvent with both ids
                    // arrives.
                    UpLoadUtil.uploadVideo(mContext, onlyCompressOverBean.getVideoPath(), onlyCompressOverBean.getPicPath());
                    if(sendEvent != null){
                        // The recorder's own output is no longer needed once the compressed copy
                        // is uploaded.
                        FileUtils.deleteDir(sendEvent.getOutPut());
                        sendEvent = null;
                    }
                }
            });
        } else {
            // With no video and non-empty text the post goes out directly with empty ids, so
            // videoIds is sent as "".
            if(!TextUtils.isEmpty(et_content.getText())){
                EloadingDialog.ShowDialog(mContext,true);
                publicVideo("", "");
            }else{
                ToastUtil.showShortToast("内容不能为空");
            }
        }
    }

    public void publicVideo(String resids, String picUrl) {
        // Deletes the mabeijianxi folder under the public DCIM directory first, even when offline.
        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        com.mireto.common.utils.FileUtils.deleteDire(externalStoragePublicDirectory + "/mabeijianxi");
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
        } else {
            String content = "";

            if (!TextUtils.isEmpty(et_content.getText())) {
                // Text is trimmed; empty text sends msgText as "".
                content = et_content.getText().toString().trim();
            }

            // Scope JSON, e.g. [{"scopeType":1,"scopeId":"<userId>"}] when no scope was picked.
            String jsonString = getJsonString();

            String idjson = "";
            // Without both ids videoIds stays "", which is how text-only posts are sent.
            if(!TextUtils.isEmpty(resids) && !TextUtils.isEmpty(picUrl)){
                idjson = getResJson(resids,picUrl);
            }

            String url = Urls.URL_PUT_DynamicAdd;

            HttpParams httpParams = new HttpParams();
            httpParams.put("type", "moments");
            httpParams.put("msgText", content);
            httpParams.put("msgExt", "");
            httpParams.put("ifShared", 1);
            httpParams.put("scopeJson", jsonString);
            httpParams.put("videoIds",idjson);
            OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(httpParams).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext, json,"");
                    if (error) {
                        ToastUtil.showShortToast("发布失败");
                        EloadingDialog.cancle();
                    } else {
                        CommonResult commonResult = Convert.fromJson(json, CommonResult.class);
                        if (commonResult != null) {
                            // Only status 200 closes the screen and posts a RefreshEvent with the
                            // chosen type; any other status just closes the dialog, with no toast.
                            if (commonResult.getStatus() == 200) {
                                ToastUtil.showShortToast("发布空间动态成功");
                                act.finish();
                                EventBus.getDefault().post(new RefreshEvent(true,type));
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
    }

    /**
     * Wraps both ids in a one-element array, e.g. resids "r1" and picUrl "p1" give
     * [{"videoId":"r1","thumbId":"p1"}].
     */
    private String getResJson(String resids, String picUrl) {
        JsonArray jsonElements = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("videoId",resids);
        jsonObject.addProperty("thumbId",picUrl);
        jsonElements.add(jsonObject);
        return jsonElements.toString();
    }

    /**
     * Always a one-element array; with currentCheck set, nickName "2" and id "9" give
     * [{"scopeType":2,"scopeId":"9"}].
     */
    private String getJsonString() {
        JsonArray jsonElements = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        if(currentCheck == null){
            jsonObject.addProperty("scopeType",1);
            jsonObject.addProperty("scopeId",SharedPreferencesUtil.getString(mContext,"userId"));
        }else{
            jsonObject.addProperty("scopeType",Integer.valueOf( currentCheck.getNickName()));
            jsonObject.addProperty("scopeId",currentCheck.getId());
        }
        jsonElements.add(jsonObject);
        return jsonElements.toString();
    }


    /**
     * Scope type sent with RefreshEvent; it starts at 1, matching the personal-space scope
     * getJsonString uses when currentCheck is null.
     */
    private int type = 1;
    public void showPopuwidow() {
        // Shows the picker anchored on the root view, and does nothing until onCreateView has
        // built that view.
        if (popuwindow != null && view != null) {
            popuwindow.showAtLocation(view);
        }
    }

    public void hideInput() {
        // Does nothing before attach or before initView has found et_content.
        if (mContext != null && et_content != null) {
            SoftInputUtil.hideSoftInput(mContext, et_content);
        }
    }
}
