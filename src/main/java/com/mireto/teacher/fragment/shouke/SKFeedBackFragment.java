/*
 * Shows a classroom's feedback items as a paged list and lets the teacher add pictures, videos, a
 * camera photo or resource files to it. initDatas fetches pages of FeedBackModel, appendModel
 * flattens each into FBChildEntity rows in datas, and getResourceList fills each row's headUrl
 * afterwards. Uploads start from the picker, camera and recorder results through addData or
 * UpLoadUtil. The uploaded ids come back as EventBus events, and AddClassRoomRes posts them to the
 * classroom, broadcasts a command and reloads page one. The fields uploadType, filePath, thumbList
 * and isFromCamera are set when an upload starts and read when its result event arrives, so they
 * must not change in between.
 */
package com.mireto.teacher.fragment.shouke;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.JZVideoPlayer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mabeijianxi.smallvideorecord2.FileUtils;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.PageModel;
import com.mireto.common.model.UpLoadRes;
import com.mireto.common.utils.BitmapUtils;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.MediaFile;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ThreadPoolProxyFactory;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.utils.UriUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.activity.SendSmallVideoActivity;
import com.mireto.parent.entity.FileChoseEvent;
import com.mireto.parent.entity.RefreshFileEvent;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.entity.SDFile;
import com.mireto.parent.entity.VideoResEvent;
import com.mireto.parent.entity.VideoUrlEvent;
import com.mireto.parent.util.FileUpLoad;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.activity.SKCommonActivity;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.adapter.SKFBChildAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.FBChildEntity;
import com.mireto.teacher.entity.VideoThumb;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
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

public class SKFeedBackFragment extends Fragment {
    private View view;
    private SmartRefreshLayout refresh;
    private RecyclerView rv_feedback;
    private LinearLayout ll_res;
    private Context mContext;
    /**
     * The cast throws ClassCastException if the fragment is attached to any activity other than
     * ShoukeActivity; the class-room id, setFbJson and switchFragment all come from it.
     */
    private ShoukeActivity act;
    /**
     * True only while the current upload is a camera photo, so onResEvent(ResListEvent) deletes
     * the temporary picture at filePath.get(0) afterwards.
     */
    private boolean isFromCamera;
    /**
     * Flat row list shared with the adapter: one FeedBackModel becomes one row per picture id, per
     * video or per resource id.
     */
    private List<FBChildEntity> datas = new ArrayList<>();
    private SKFBChildAdapter adapter;
    /**
     * One-based page index. It is bumped before a load-more request and stepped back when there is
     * no network, the request fails or checkError reports an error, so a failed page is asked for
     * again next time.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ShoukeActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so initView, and with it the single
        // EventBus registration that onDestroy undoes, runs once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_sk_feed_back, container, false);
            initView();
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEvent(VideoUrlEvent event) {
        String videoUri = event.getVideoUri();
        String picUri = event.getPicUri();
        sendEvent = event;
        uploadType = 1;
        if (!TextUtils.isEmpty(videoUri) && !TextUtils.isEmpty(picUri)) {
            filePath.clear();
            filePath.add(videoUri);
            // The limit is 20 * 1024 * 1024 = 20,971,520 bytes; a larger video only shows a toast
            // and is not uploaded.
            if (FileUtils.getFileSize(filePath.get(0)) > 20 * 1024 * 1024) {
                ToastUtil.showShortToast("上传视频不能超过20M");
            } else {
                UpLoadUtil.uploadVideo(mContext, filePath.get(0), picUri);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEvent(FileChoseEvent event) {
        // uploadType 2 makes the returned ids go out as resourceIds.
        uploadType = 2;
        List<SDFile> fileList = event.getFileList();
        // The loading dialog opened here is closed by the AddClassRoomRes response callbacks.
        EloadingDialog.ShowDialog(mContext, true);
        FileUpLoad.uploadSDFiles(mContext, fileList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(VideoResEvent event) {
        // Sets the video branch before AddClassRoomRes reads uploadType.
        uploadType = 1;
        String res = event.getRes();
        String picUrl = event.getPicUrl();
        if (!TextUtils.isEmpty(res) && !TextUtils.isEmpty(picUrl)) {
            // Argument order matters: AddClassRoomRes takes picids first, so picUrl ends up as
            // thumbId and res as videoId in the JSON built by getResJson(videoId, thumbId).
            AddClassRoomRes(picUrl, res);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(ResListEvent event) {
        if (isFromCamera) {
            String path = filePath.get(0);
            com.mireto.common.utils.FileUtils.deletePic(mContext, path);
        }
        if (uploadType == 1) {
            // Thumbnails made by addData for video uploads are removed only for uploadType 1,
            // since other upload kinds never fill thumbList.
            for (String str : thumbList) {
                com.mireto.common.utils.FileUtils.deletePic(mContext, str);
            }
            thumbList.clear();
        }

        List<UpLoadRes> resList = event.getResList();
        // Joins the ids with commas and drops the trailing one, e.g. ids 7 and 9 give "7,9," and
        // then "7,9". An empty result list leaves ids empty, and no request is sent.
        String ids = "";
        if (!resList.isEmpty()) {
            for (UpLoadRes res : resList) {
                ids = ids + res.getId() + ",";
            }
        }
        if (!TextUtils.isEmpty(ids) && ids.contains(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (!TextUtils.isEmpty(ids)) {
            AddClassRoomRes(ids, "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshFileEvent event) {
        int refresh = event.getRefresh();
        // Only the value 1 triggers a reload of the first page; any other value is ignored.
        if (refresh == 1) {
            initDatas(true);
        }
    }

    private void initView() {
        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        rv_feedback = (RecyclerView) view.findViewById(R.id.edu_f_sk_feed_rv);
        rv_feedback.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new SKFBChildAdapter(mContext, datas);
        rv_feedback.setAdapter(adapter);
        ll_res = (LinearLayout) view.findViewById(R.id.edu_f_answer_ll_res);
        imv_picture = (ImageView) view.findViewById(R.id.edu_act_answer_picture);
        imv_video = (ImageView) view.findViewById(R.id.edu_act_answer_video);
        imv_camera = (ImageView) view.findViewById(R.id.edu_act_take_photo);
        imv_file = (ImageView) view.findViewById(R.id.edu_act_file);

        // Registration happens after the adapter and views exist, so an event handler never runs
        // against unset fields.
        EventBus.getDefault().register(this);

        initDatas(true);

        setClick();
    }

    private void initDatas(boolean refresh) {
        // A refresh restarts at page 1; a load-more moves to the next page and counts on the
        // rollback below if the page cannot be fetched.
        if (refresh) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            if (!refresh) pageNo--;
        } else {
            // With an empty class-room id no request is sent and the list stays as it is.
            if (!TextUtils.isEmpty(act.getClassRoomId())) {
                String url = Urls.URL_GET_ClassRoomRes + "?" + "classroomId=" + act.getClassRoomId() + "&" + "pageNo=" + pageNo + "&" + "pageSize=" + pageSize;

                OkGo.<PageModel<List<FeedBackModel>>>get(url).cacheMode(CacheMode.NO_CACHE).execute(new PageCallback<PageModel<List<FeedBackModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<FeedBackModel>>> response) {
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (!error) {
                            List<FeedBackModel> data = response.body().getList();
                            // The callback reads the pageNo field when the response arrives: page
                            // 1 replaces the rows, any later page appends to them.
                            if (pageNo == 1) {
                                datas.clear();
                            }
                            if (data != null && !data.isEmpty()) {
                                // Collects each distinct head id once. The leading comma makes the
                                // match whole-id only: with ids "112," the check for 12 tests
                                // ",112," for ",12," and finds nothing, whereas a plain contains
                                // would match.
                                String ids = "";
                                for (FeedBackModel model : data) {
                                    String resId = model.getHeadId();
                                    if (!TextUtils.isEmpty(resId) && TextUtils.isEmpty(ids)) {
                                        ids = ids + resId + ",";
                                    } else if (!TextUtils.isEmpty(resId) && !("," + ids).contains("," + resId + ",")) {
                                        ids = ids + resId + ",";
                                    }
                                    appendModel(model);
                                }
                                // dealModel runs over every row in datas, not just the rows of
                                // this page.
                                for (FBChildEntity entity : datas) {
                                    SpaceUtil.dealModel(entity, adapter);
                                }
                                // Drops the trailing comma, e.g. head ids a, b, a give "a,b," and
                                // then "a,b", which getResourceList sends as one request.
                                if (!TextUtils.isEmpty(ids)) {
                                    ids = ids.substring(0, ids.length() - 1);
                                }
                                if (!TextUtils.isEmpty(ids)) {
                                    getResourceList(ids);
                                }
                            }
                            if (adapter != null) {
                                adapter.setDatas(datas);
                            }
                        } else if (!refresh) {
                            pageNo--;
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<FeedBackModel>>> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                        if (!refresh) pageNo--;
                    }
                });
            }
        }
    }

    /**
     * Expands one FeedBackModel into rows of a single kind: picture ids win over videos, and
     * videos win over resource ids. Picture rows get statu 0, video rows 1 and resource rows 2.
     * Only the first row carries the model's createDate, and every row gets the model's head id.
     */
    private void appendModel(FeedBackModel model) {
        String picResIds = model.getPictureIds();
        String json = model.getVideoIds();
        String fileResIds = model.getResourceIds();
        String headId = model.getHeadId();
        List<FBChildEntity> childDatas = new ArrayList<>();
        if (!TextUtils.isEmpty(picResIds)) {
            if (picResIds.contains(",")) {
                // "3,4" yields two picture rows, one per id, and only the row for "3" gets the
                // date.
                String[] picList = picResIds.split(",");
                int i = 0;
                for (String str : picList) {
                    FBChildEntity entity = new FBChildEntity();
                    entity.setPictureIds(str);
                    entity.setStatu(0);
                    if (i == 0) {
                        entity.setCreateDate(model.getCreateDate());
                    }
                    childDatas.add(entity);
                    i++;
                }
            } else {
                FBChildEntity entity = new FBChildEntity();
                entity.setPictureIds(picResIds);
                entity.setStatu(0);
                entity.setCreateDate(model.getCreateDate());
                childDatas.add(entity);
            }
        } else if (!TextUtils.isEmpty(json)) {
            try {
                // videoIds holds a JSON array of VideoThumb. Each element is written back as a
                // one-element array, so every row's videoIds keeps the same array shape but holds
                // one video.
                List<VideoThumb> videoList = Convert.jsonToList(json, VideoThumb[].class);
                int i = 0;
                for (VideoThumb thumb : videoList) {
                    List<VideoThumb> thumbList = new ArrayList<>();
                    thumbList.add(thumb);
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    String videoIds = gson.toJson(thumbList);
                    FBChildEntity entity = new FBChildEntity();
                    entity.setVideoIds(videoIds);
                    entity.setStatu(1);
                    if (i == 0) {
                        entity.setCreateDate(model.getCreateDate());
                    }
                    childDatas.add(entity);
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(fileResIds)) {
            if (fileResIds.contains(",")) {
                String[] fileList = fileResIds.split(",");
                int i = 0;
                for (String str : fileList) {
                    FBChildEntity entity = new FBChildEntity();
                    entity.setResourceIds(str);
                    entity.setStatu(2);
                    if (i == 0) {
                        entity.setCreateDate(model.getCreateDate());
                    }
                    childDatas.add(entity);
                    i++;
                }
            } else {
                FBChildEntity entity = new FBChildEntity();
                entity.setResourceIds(fileResIds);
                entity.setStatu(2);
                entity.setCreateDate(model.getCreateDate());
                childDatas.add(entity);
            }
        }
        // The head id is copied to each row so getResourceList can match rows to the resource
        // whose id equals it.
        for (FBChildEntity entity : childDatas) {
            entity.setHeadId(headId);
        }
        datas.addAll(childDatas);
    }

    private void setClick() {
        imv_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the helper returns true the picker opens at once. Otherwise
                // onRequestPermissionsResult opens it for code 555, so the code here and there
                // must stay the same. Up to 9 items can be chosen, and the result code is the one
                // onActivityResult matches.
                if (PermissionUtil.requestPicturePermissions(act, 555)) {
                    Matisse.from(act)
                            .choose(MimeType.ofAll())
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

        imv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 666 pairs with the 666 branch of onRequestPermissionsResult, which starts
                // the recorder once permission is granted.
                if (PermissionUtil.requestPicturePermissions(act, 666)) {
                    goRecorde();
                }
            }
        });

        imv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 777 pairs with the 777 branch of onRequestPermissionsResult, which calls
                // startCamera once permission is granted.
                if (PermissionUtil.requestCameraPermissions(act, 777)) {
                    startCamera();
                }
            }
        });
        imv_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens SKCommonActivity with the file fragment name and the current class-room
                // id; this fragment starts no upload itself here.
                Intent intent = new Intent(mContext, SKCommonActivity.class);
                intent.putExtra("fragment", "SKFileTxtFragment");
                intent.putExtra("classRoomId", act.getClassRoomId());
                mContext.startActivity(intent);
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                initDatas(true);
                // The spinner is closed after 2000 ms whether or not the request has finished or
                // succeeded.
                refreshlayout.finishRefresh(2000);
            }
        });
        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshlayout) {
                initDatas(false);
                refresh.finishLoadmore();
            }
        });
        // Single selection: every row is unchecked before the tapped row is checked, then the
        // whole list is redrawn.
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof FBChildEntity) {
                    FBChildEntity entity = (FBChildEntity) obj;
                    for (FBChildEntity row : datas) {
                        row.setCheck(false);
                    }
                    entity.setCheck(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        adapter.setAssCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof String) {
                    // Wraps the id as a one-entry array, e.g. "abc" becomes
                    // [{"resourceId":"abc","sort":1}], stores it on the activity and switches it
                    // to fragment 4.
                    String ids = obj.toString();
                    JsonArray idArray = new JsonArray();
                    JsonObject idObj = new JsonObject();
                    idObj.addProperty("resourceId", ids);
                    idObj.addProperty("sort", 1);
                    idArray.add(idObj);
                    act.setFbJson(idArray.toString());
                    act.switchFragment(4);
                }
            }
        });
    }

    private ImageView imv_picture, imv_video, imv_camera, imv_file;
    /**
     * Request code for the media picker; camera capture uses request code 1, so the two must stay
     * distinct.
     */
    private final int REQUEST_CODE_CHOOSE_IMAGE = 21;
    private VideoUrlEvent sendEvent;
    private List<String> filePath = new ArrayList<>();
    /**
     * 0 means pictures, 1 videos, 2 resource files. It is set when an upload starts and read by
     * onResEvent and AddClassRoomRes when its result arrives.
     */
    private int uploadType = 0;
    /**
     * Thumbnail files made for video uploads, kept until onResEvent(ResListEvent) deletes them.
     */
    private List<String> thumbList = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch looks only at the first grant result: an empty array or a first denial shows
        // a toast and does nothing else.
        if (requestCode == 555) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Matisse.from(act)
                        .choose(MimeType.ofAll())
                        .countable(true)
                        .maxSelectable(9)
                        .gridExpectedSize(mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showSingleMediaType(true)
                        .forResult(REQUEST_CODE_CHOOSE_IMAGE);
            } else {
                ToastUtil.showShortToast("权限被禁止，无法上传图片或视频！");
            }
        } else if (requestCode == 666) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goRecorde();
            } else {
                ToastUtil.showShortToast("权限被禁止，无法拍摄视频！");
            }
        } else if (requestCode == 777) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                ToastUtil.showShortToast("权限被禁止，无法拍摄照片！");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // This local list shadows the field; addData copies it into the field.
                    List<String> filePath = Matisse.obtainPathResult(data);
                    isFromCamera = false;
                    // The type of the first selected path sets uploadType for the whole selection.
                    // An unrecognised type is treated as video.
                    MediaFile.MediaFileType type = MediaFile.getFileType(filePath.get(0));
                    if (type != null) {
                        // image types lie between 30 and 40
                        boolean isImage;
                        // Both bounds are exclusive: a type value of 31 counts as an image, while
                        // 30 or 40 count as video.
                        isImage = type.getFileType() > 30;
                        isImage = isImage & type.getFileType() < 40;
                        if (isImage) {
                            uploadType = 0;
                        } else {
                            uploadType = 1;
                        }
                    } else {
                        uploadType = 1;
                    }
                    addData(filePath);
                }
                break;
            // Camera result for request code 1. resultCode is not checked: the photo is decoded
            // only to confirm it holds an image, and a null bitmap, such as from an empty file,
            // skips the upload.
            case 1:
                try {
                    if (imageUri != null) {
                        imagePath = UriUtil.getPath(mContext, imageUri);
                        InputStream in = act.getContentResolver().openInputStream(imageUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        if (bitmap != null) {
                            List<String> filePath = new ArrayList<>();
                            filePath.add(imagePath);
                            isFromCamera = true;
                            uploadType = 0;
                            addData(filePath);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the photo clears imageFile and uploads nothing.
                    imageFile = null;
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public void addData(List<String> paths) {
        // The field keeps these paths after the upload starts, because onResEvent deletes
        // filePath.get(0) for camera photos.
        filePath.clear();
        filePath.addAll(paths);
        if (uploadType == 1) {
            if (!filePath.isEmpty()) {
                long fileSize = 0;
                for (String path : filePath) {
                    // The limit applies to the total size of all chosen videos, so two 12 MB
                    // videos (about 25 million bytes) are refused together even though each alone
                    // would fit.
                    fileSize = fileSize + FileUtils.getFileSize(path);
                }
                if (fileSize > 20 * 1024 * 1024) {
                    ToastUtil.showShortToast("上传视频不能超过20M");
                    return;
                } else {
                    EloadingDialog.ShowDialog(mContext, true);
                    // Thumbnails are made on a pool thread because createVideoThumbnail decodes
                    // the video. The list alternates video and thumbnail paths, [video1, thumb1,
                    // video2, thumb2], and getResJson(String) pairs the returned ids back in that
                    // same order.
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                        @Override
                        public void run() {
                            List<String> videoPath = new ArrayList<>();
                            int i = 1;
                            for (String path : filePath) {
                                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                                // Thumbnail names are "/Thumbnail_0" plus a counter starting at 1,
                                // e.g. "/Thumbnail_01" and, for the tenth video, "/Thumbnail_010".
                                String picUri = BitmapUtils.bitmap2File(bitmap, "/Thumbnail_0" + (i));
                                videoPath.add(path);
                                videoPath.add(picUri);
                                // Thumbnails are kept here so onResEvent(ResListEvent) can delete
                                // them once the upload result arrives with uploadType 1.
                                thumbList.add(picUri);
                                i++;
                            }
                            FileUpLoad.uploadStringFiles(mContext, videoPath);
                        }
                    });
                }
            }
        } else {
            // Pictures are uploaded straight from the UI thread call with their paths as they are;
            // no size limit applies here.
            if (!filePath.isEmpty()) {
                EloadingDialog.ShowDialog(mContext, true);
                FileUpLoad.uploadStringFiles(mContext, filePath);
            }
        }
    }

    /**
     * Sends uploaded ids to the class room. uploadType picks the field: 0 puts picids in
     * pictureIds, 1 builds video JSON, and 2 puts picids in resourceIds. The other two fields are
     * sent as empty strings. On status 200 it broadcasts a command with the same ids and reloads
     * page 1.
     */
    private void AddClassRoomRes(final String picids, final String videoIds) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            if (!TextUtils.isEmpty(act.getClassRoomId())) {
                String pictureIds = "";
                String resIds = "";
                String idjson = "";
                if (uploadType != 0) {
                    if (uploadType == 1) {
                        if (!TextUtils.isEmpty(videoIds) && !TextUtils.isEmpty(picids)) {
                            // Both ids present means a single video from
                            // onResEvent(VideoResEvent); only one id string means a comma-joined
                            // list of alternating video and thumbnail ids from an upload batch.
                            idjson = getResJson(videoIds, picids);
                        } else {
                            idjson = getResJson(picids);
                        }
                    } else if (uploadType == 2) {
                        resIds = picids;
                    }
                } else {
                    pictureIds = picids;
                }
                // The single & evaluates all three checks, with the same result as &&. If all
                // three are empty, no request is sent.
                if (TextUtils.isEmpty(pictureIds) & TextUtils.isEmpty(idjson) & TextUtils.isEmpty(resIds)) {
                    return;
                }
                // Final copies of the chosen values, so the response callback can put them into
                // the broadcast Remarks.
                final String picIds = pictureIds;
                final String rids = resIds;
                final String videojson = idjson;
                String url = Urls.URL_PUT_ClassRoomAdd;
                HttpParams params = new HttpParams();
                params.put("classroomId", act.getClassRoomId());
                params.put("pictureIds", pictureIds);
                params.put("videoIds", idjson);
                params.put("resourceIds", resIds);

                OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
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
                                // Only status 200 counts as success. Any other status shows no
                                // toast but still closes the dialog below.
                                if (info.getStatus() == 200) {
                                    ToastUtil.showShortToast("文件上传成功");
                                    Command command = new Command("Android", "ROLE_TEACHER",
                                            System.currentTimeMillis(), "classFeedback", "uploadSuccess");
                                    // The remarks carry the same picture ids, video JSON and
                                    // resource ids that were posted, with an empty second field.
                                    Remarks remarks = new Remarks(picIds, "", videojson, rids);
                                    command.setRemarks(remarks);
                                    EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, "", command);
                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    String message = gson.toJson(echoModel);
                                    SpaceUtil.pushMessage("/app/command", message);
                                    initDatas(true);
                                }
                            } else {
                                ToastUtil.showShortToast("文件上传失败");
                            }
                            EloadingDialog.cancle();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("文件上传失败");
                        EloadingDialog.cancle();
                    }
                });
            }
        }
    }

    /**
     * Builds a one-pair array, e.g. ("v1", "t1") gives [{"videoId":"v1","thumbId":"t1"}].
     */
    private String getResJson(String videoId, String thumbId) {
        JsonArray idArray = new JsonArray();
        JsonObject idObj = new JsonObject();
        idObj.addProperty("videoId", videoId);
        idObj.addProperty("thumbId", thumbId);
        idArray.add(idObj);
        return idArray.toString();
    }

    /**
     * Pairs alternating ids, e.g. "v1,t1,v2,t2" gives
     * [{"videoId":"v1","thumbId":"t1"},{"videoId":"v2","thumbId":"t2"}]. An odd last id has no
     * thumbnail and is dropped. A single id without a comma returns "", which makes
     * AddClassRoomRes send nothing.
     */
    private String getResJson(String ids) {
        String json = "";
        if (ids.contains(",")) {
            String[] resList = ids.split(",");
            int i = 1;
            JsonArray idArray = new JsonArray();
            JsonObject idObj = new JsonObject();
            for (String str : resList) {
                if (i % 2 != 0) {
                    idObj = new JsonObject();
                    idObj.addProperty("videoId", str);
                } else {
                    idObj.addProperty("thumbId", str);
                    idArray.add(idObj);
                }
                i++;
            }
            json = idArray.toString();
        }
        return json;
    }

    /**
     * Camera capture state: startCamera sets these, and onActivityResult case 1 reads imageUri and
     * sets imagePath.
     */
    public Uri imageUri;
    public File imageFile;
    public String imagePath;

    public void getResourceList(String id) {
        // ids is the comma-joined head id list from initDatas; the stored userId is sent along
        // with it.
        String url = Urls.URL_GET_ResDetailInfo + "?" + "ids=" + id + "&" + "userId=" + SharedPreferencesUtil.getString(mContext, "userId");

        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (!error) {
                    List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
                    if (resList != null && !resList.isEmpty()) {
                        // Each row whose head id equals a resource id gets that resource's
                        // fullPath as headUrl, and the list is redrawn once after all rows are
                        // matched.
                        for (FBChildEntity entity : datas) {
                            String resId = entity.getHeadId();
                            for (EduResource res : resList) {
                                if (TextUtils.equals(resId, res.getId())) {
                                    String fullPath = res.getFullPath();
                                    entity.setHeadUrl(fullPath);
                                }
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    public void goRecorde() {
        SendSmallVideoActivity.record(act);
    }

    public void startCamera() {
        // Nothing happens when no app can handle the capture intent.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(mContext.getPackageManager()) != null) {
            Uri imgUri;
            try {
                imageFile = com.mireto.common.utils.FileUtils.createTmpFile(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imageFile != null && imageFile.exists()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imgUri = Uri.fromFile(imageFile);
                    imageUri = imgUri;
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    startActivityForResult(cameraIntent, 1);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                    imgUri = mContext.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    imageUri = imgUri;
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    startActivityForResult(cameraIntent, 1);
                }
            } else {
                ToastUtil.showShortToast("照片不存在");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the one registration made in initView, then deletes the recorded video's
        // output directory if a recording was received.
        EventBus.getDefault().unregister(this);
        if (sendEvent != null) {
            com.mireto.common.utils.FileUtils.deleteDir(sendEvent.getOutPut());
            sendEvent = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every JZVideoPlayer video so playback does not go on while the fragment is paused.
        JZVideoPlayer.releaseAllVideos();
    }
}
