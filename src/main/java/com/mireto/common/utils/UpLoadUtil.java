/*
 * Uploads local files to the resource server one request at a time and turns resource ids into
 * full paths. upload() chains one request per path and calls its listener with the collected
 * results only after the last file succeeded; any failure stops the chain, closes the loading
 * dialog and toasts. loadResources() fetches the details for a list of ids and calls its listener
 * only with a non-empty answer, and inOrder and pathsInOrder put that answer into the order of the
 * requested ids. The public methods wrap these two paths and pass results on as EventBus events,
 * stored preferences or list redraws.
 */
package com.mireto.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.BaseExpandableListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.UpLoadRes;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.entity.HeadUpLoadEvent;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.entity.SpaceCommentModel;
import com.mireto.parent.entity.VideoResEvent;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.AppendRes;
import com.mireto.teacher.entity.StudentInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uploads files to the resource server and resolves resource ids to their addresses. Each upload
 * answers with an EventBus event: ResListEvent (ids in upload order), VideoResEvent (video and
 * thumbnail ids), HeadUpLoadEvent and PhotoEvent (avatar).
 */
public class UpLoadUtil {

    /**
     * Called once per upload() with one result per path, in path order; never called when a file
     * fails.
     */
    interface UploadListener {
        void onUploaded(List<UpLoadRes> resList);
    }

    /**
     * Called only with a non-empty resource list, so implementations read get(0) without a size
     * check.
     */
    interface ResListener {
        void onResources(List<EduResource> resList);
    }

    /** Shows the user's avatar: posts PhotoEvent with its bitmap. */
    public static void getUserPhoto(Context context, String resId) {
        loadResources(resId, new ResListener() {
            @Override
            public void onResources(List<EduResource> resList) {
                // Only the first resource is used; its url is stored under the user's id plus
                // "head" (e.g. "u7head") before the bitmap is loaded.
                String url = resList.get(0).getFullPath();
                Context app = MyApplication.getAppContext();
                SharedPreferencesUtil.putString(app, SharedPreferencesUtil.getString(app, "userId") + "head", url);
                // Glide and the preferences use the application context, so the load is not tied
                // to the caller's lifetime.
                Glide.with(app).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        EventBus.getDefault().post(new PhotoEvent(bitmap));
                    }
                });
            }
        });
    }

    /** Uploads a new avatar and saves it as the user's photo. */
    public static void uploadHead(final Context context, final String path) {
        // The server update runs only after the single file uploaded; an upload failure ends in
        // failed() alone, with no HeadUpLoadEvent.
        upload(Arrays.asList(path), new UploadListener() {
            @Override
            public void onUploaded(List<UpLoadRes> resList) {
                final String userId = SharedPreferencesUtil.getString(context, "userId");
                HttpParams params = new HttpParams();
                params.put("id", userId);
                // The photo field takes the new resource id, not a path.
                params.put("photo", resList.get(0).getId());
                OkGo.<String>post(Urls.URL_PUT_EditUserInfo).cacheMode(CacheMode.NO_CACHE).params(params)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                CommonResult result = Convert.fromJson(json, CommonResult.class);
                                // Success needs both no error from checkError and status 200;
                                // otherwise the failure event is posted.
                                if (!ConnectUtil.checkError(context, json, "头像修改失败") && result != null
                                        && result.getStatus() == 200) {
                                    // The local file path, not a url, goes under the same key
                                    // getUserPhoto writes, and the PhotoEvent bitmap is decoded
                                    // from that file instead of downloaded.
                                    SharedPreferencesUtil.putString(context, userId + "head", path);
                                    EventBus.getDefault().post(new PhotoEvent(BitmapFactory.decodeFile(path)));
                                    EventBus.getDefault().post(new HeadUpLoadEvent("修改成功"));
                                } else {
                                    EventBus.getDefault().post(new HeadUpLoadEvent("修改失败"));
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                // A failed request toasts and posts the failure event.
                                super.onError(response);
                                ToastUtil.showShortToast("头像修改失败");
                                EventBus.getDefault().post(new HeadUpLoadEvent("修改失败"));
                            }
                        });
            }
        });
    }

    /** Uploads a video and its thumbnail: posts VideoResEvent(videoId, thumbId). */
    public static void uploadVideo(Context context, String videoPath, String thumbPath) {
        // The listed order fixes the result order: index 0 is the video and index 1 the thumbnail.
        upload(Arrays.asList(videoPath, thumbPath), new UploadListener() {
            @Override
            public void onUploaded(List<UpLoadRes> resList) {
                EventBus.getDefault().post(new VideoResEvent(resList.get(0).getId(), resList.get(1).getId()));
            }
        });
    }

    /** Uploads files (pictures, or videos and thumbnails): posts ResListEvent with their ids in the same order. */
    public static void uploadPictures(Context context, List<String> paths) {
        upload(paths, new UploadListener() {
            @Override
            public void onUploaded(List<UpLoadRes> resList) {
                // The event carries the raw upload results, in the order of paths.
                EventBus.getDefault().post(new ResListEvent(resList));
            }
        });
    }

    /** Pairs "videoId,thumbId[,videoId,thumbId…]" into AppendRes(videoUrl, thumbUrl). */
    public static List<AppendRes> sortVideoList(String ids, List<EduResource> resList) {
        List<String> urls = pathsInOrder(ids, resList);
        List<AppendRes> list = new ArrayList<>();
        // Urls are taken in pairs: ids "v1,t1,v2,t2" answered in any order give the urls of v1,
        // t1, v2, t2 and so two AppendRes; the i + 1 bound drops a trailing unpaired url, so three
        // urls give one.
        for (int i = 0; i + 1 < urls.size(); i += 2) {
            list.add(new AppendRes(urls.get(i), urls.get(i + 1), 1));
        }
        return list;
    }

    /** Resolves a comment's head picture, then redraws the list. */
    public static void getHeadURL(String headId, final SpaceCommentModel model, final BaseExpandableListAdapter adapter) {
        loadResources(headId, new ResListener() {
            @Override
            public void onResources(List<EduResource> resList) {
                model.setHeadUrl(resList.get(0).getFullPath());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Resolves a student's head picture, then redraws the list. */
    public static void getHeadURL(String photoId, final StudentInfo info, final RecyclerView.Adapter adapter) {
        loadResources(photoId, new ResListener() {
            @Override
            public void onResources(List<EduResource> resList) {
                info.setHeadUrl(resList.get(0).getFullPath());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** The resources in the order of the comma-separated ids; ids not answered are left out. */
    static List<EduResource> inOrder(String ids, List<EduResource> resList) {
        List<EduResource> sorted = new ArrayList<>();
        // Order follows ids, not the server: ids "b,a" with an answer [a, b] give [b, a]. A
        // repeated id adds its resource again, and answered resources not named in ids are
        // dropped.
        for (String id : ids.split(",")) {
            for (EduResource res : resList) {
                if (TextUtils.equals(id, res.getId())) {
                    sorted.add(res);
                }
            }
        }
        return sorted;
    }

    /** Full paths in the order of the comma-separated ids; ids not answered are left out. */
    static List<String> pathsInOrder(String ids, List<EduResource> resList) {
        List<String> urls = new ArrayList<>();
        for (EduResource res : inOrder(ids, resList)) {
            urls.add(res.getFullPath());
        }
        return urls;
    }

    /** Asks for the details of the comma-separated resource ids; an empty or error answer is dropped. */
    static void loadResources(String ids, final ResListener listener) {
        Context app = MyApplication.getAppContext();
        // The ids go into the query string unchanged, as the comma list given.
        String url = Urls.URL_GET_ResDetailInfo + "?ids=" + ids + "&userId=" + SharedPreferencesUtil.getString(app, "userId");
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                if (!ConnectUtil.checkError(MyApplication.getAppContext(), json, false)) {
                    List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
                    // A null or empty list, or an answer checkError flags, ends here with no
                    // callback, so a lookup of unknown ids never reaches the listener.
                    if (resList != null && !resList.isEmpty()) {
                        listener.onResources(resList);
                    }
                }
            }
        });
    }

    /**
     * Uploads the files one after another, so the ids come back in the order of paths. The server
     * answers each file with [{"id": …}].
     */
    static void upload(final List<String> paths, final UploadListener listener) {
        // The results list starts empty; its size is the index of the next file, so no separate
        // counter is kept.
        upload(paths, new ArrayList<UpLoadRes>(), listener);
    }

    private static void upload(final List<String> paths, final List<UpLoadRes> done, final UploadListener listener) {
        // Base case: every path has a result. An empty paths list calls the listener at once with
        // an empty list.
        if (done.size() == paths.size()) {
            listener.onUploaded(done);
            return;
        }
        // Each file is sent only from the previous one's success callback, which keeps the results
        // aligned with paths; for three paths, done grows 0, 1, 2, 3 and the third success calls
        // the listener.
        OkGo.<String>post(Urls.URL_PUT_UploadTeachResources).params("file", new File(paths.get(done.size())))
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only the first entry of the server's answer is kept for this file.
                        List<UpLoadRes> list = Convert.jsonToList(response.body(), UpLoadRes[].class);
                        if (list == null || list.isEmpty()) {
                            // An empty answer stops the chain like an error: the listener is never
                            // called and the results so far are dropped.
                            failed();
                        } else {
                            done.add(list.get(0));
                            upload(paths, done, listener);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The base callback's handling runs first, then the shared failure
                        // handling.
                        super.onError(response);
                        failed();
                    }
                });
    }

    /**
     * Shared end of a failed upload: closes the loading dialog and shows a short toast.
     */
    private static void failed() {
        EloadingDialog.cancle();
        ToastUtil.showShortToast("上传失败");
    }
}
