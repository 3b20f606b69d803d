/*
 * Checks the server's latest version against the installed one, offers an update dialog, downloads
 * the APK over OkGo, and installs it once its package name and signatures match the running app.
 * requestVersion fetches the version, checkUpdate compares it and records the result in shared
 * preferences, and showNoticeDialog either installs a previously completed download or starts a
 * new one. A status file next to the APK holds "0" while downloading and "1" when done, so an
 * interrupted download is never offered for install. Fields such as mContext, act, apkFile and
 * mAppName are shared across these steps, so init must run before any of them.
 */
package com.mireto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.VersionInfo;
import com.mireto.common.view.DownloadDialog;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.common.view.UpdateConfirmDialog;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Headers;

/**
 * Used mostly as the holder-based singleton, so apkFile survives between a download and a later
 * installApk call; the public constructors create separate instances that do not share that state.
 */
public class UpdateManager {
    private static final String TAG = "Elearning";
    private ProgressBar mProgress;
    private TextView tv_pro;
    private int progress;
    private String mSavePath;
    private String mBasePath;
    private String mAppName;
    private boolean cancelUpdate = false;

    private File apkFile;
    private DownloadDialog downloadDialog;
    private boolean mDownloadApkAvailable = false;
    private Context mContext;
    private Activity act;

    /**
     * The nested holder class creates the singleton lazily on first getInstance call, with
     * class-loading guaranteeing one instance.
     */
    private static class UpdateManagerHolder {
        public static final UpdateManager updateManager = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return UpdateManagerHolder.updateManager;
    }

    /**
     * Leaves every field null, so callers must go through startCheck, restart or installApk, which
     * call init, before anything else.
     */
    private UpdateManager() {
    }

    public UpdateManager(Context context) {
        init(context);
    }

    public UpdateManager(Context context, String appName) {
        init(context, appName);
    }

    private void init(Context context) {
        init(context, DEFAULT_APP_NAME);
    }

    private void init(Context context, String appName) {
        mContext = context;
        // The context must be an Activity, otherwise this cast throws ClassCastException; act is
        // later used for popups, window access and startActivityForResult.
        act = (Activity) context;
        mAppName = appName;
        // The base path is the external storage root; the download directory and status file are
        // both resolved under it.
        mBasePath = Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 检测是否有新版本
     *
     * @return true 需要更新  false 不需要更新
     */
    public boolean checkUpdate(String serviceVN, final String description) {
        // Returns true only when the server version is strictly newer, and in that case the dialog
        // has already been shown.
        boolean retVal = false;
        if (isUpdate(serviceVN)) {
            showNoticeDialog(serviceVN, description);
            retVal = true;
        }
        return retVal;
    }

    /**
     * 检测软件更新
     */
    private boolean isUpdate(String serviceVN) {
        boolean retVal = false;
        String currentVersion = getVersionName(mContext);
        try {
            // A non-numeric part makes calcVersionCode throw; the catch below then returns false
            // and leaves the stored preferences unchanged.
            int currVersion = calcVersionCode(currentVersion);
            int serVersion = calcVersionCode(serviceVN);
            Log.d(TAG, currVersion + "---" + serVersion);
            // Example: installed "1.2.3" gives 10203 and server "1.3.0" gives 10300, so 10203 <
            // 10300 records "hasNew" together with "1.3.0".
            if (currVersion < serVersion) {
                SharedPreferencesUtil.putString(mContext, "VersionNew", "hasNew");
                SharedPreferencesUtil.putString(mContext, "VersionNewValue", serviceVN);
                retVal = true;
            } else {
                // An equal or older server version clears the stored value, so
                // getNewestVersionName then returns "".
                SharedPreferencesUtil.putString(mContext, "VersionNew", "currentNew");
                SharedPreferencesUtil.putString(mContext, "VersionNewValue", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * 获取当前软件版本号
     */
    public static String getVersionName(Context ctx) {
        // Returns "" if the package lookup fails, which calcVersionCode turns into 0, making any
        // valid server version look newer.
        String retVal = "";
        try {
            String pkName = ctx.getPackageName();
            retVal = ctx.getPackageManager().
                    getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * 获取最新版本号
     */
    public static String getNewestVersionName(Context ctx) {
        String retVal = "";
        // Reads the flag written by isUpdate; only "hasNew" exposes the stored version, and
        // anything else, including a missing key, yields "".
        String newVersion = SharedPreferencesUtil.getString(ctx, "VersionNew");
        if (TextUtils.equals(newVersion, "hasNew")) {
            retVal = SharedPreferencesUtil.getString(ctx, "VersionNewValue");
        }
        return retVal;
    }

    /**
     * 把版本转成版本号，例如 1.1.1 => 10101
     */
    public Integer calcVersionCode(String ver) {
        // Strings with fewer than three dot-separated parts give 0; parts after the third are
        // ignored, and parts of 100 or more overlap the next place, e.g. "1.100.0" gives 20000,
        // the same as "2.0.0".
        Integer retVal = 0;
        if (!TextUtils.isEmpty(ver)) {
            String[] retStr = ver.split("\\.");
            if (retStr.length >= 3) {
                retVal = retVal + Integer.parseInt(retStr[0]) * 10000;
                retVal = retVal + Integer.parseInt(retStr[1]) * 100;
                retVal = retVal + Integer.parseInt(retStr[2]);
            }
        }
        return retVal;
    }

    /**
     * 自定义提示
     */
    private void showNoticeDialog(String versionValue, String description) {
        final NormalPopuwindow pop = new NormalPopuwindow(act);
        // The network type is sampled once, when the dialog is built; the popup text shows that 1
        // is treated as Wi-Fi.
        final int APNType = ConnectUtil.getAPNType(mContext);

        // This call also rewrites mAppName to the versioned file name, which downloadApk then uses
        // as the download target, so it must run before any download starts.
        mDownloadApkAvailable = checkDownloadApkAvailable(versionValue);

        UpdateConfirmDialog dialog = new UpdateConfirmDialog(mContext);
        dialog.setCustomTitle("发现新版本");
        if (mDownloadApkAvailable) {
            dialog.setUpdateContent(description + "\r\n\r\n新版本安装包已下载好，是否立即安装？");
            dialog.setConfirm("立即安装");
        } else {
            dialog.setUpdateContent(description);
            dialog.setConfirm("立即下载");
        }
        dialog.setCancel("稍后更新");
        dialog.setCanceledOnTouchOutside(false);

        dialog.setClickListener(new UpdateConfirmDialog.DialogClickListener() {
            @Override
            public void onConfirmClickListener() {
                // A completed, verified download is installed directly without hitting the network
                // again.
                if (mDownloadApkAvailable) {
                    checkPermissionThenInstall(apkFile);
                } else {
                    // On a non-Wi-Fi connection the download starts only after the user confirms
                    // through the popup's right-hand callback.
                    if (APNType != 1) {
                        pop.setTitle("当前为非WIFI网络,将使用流量下载？");
                        pop.showAtLocation(act.getWindow().getDecorView());
                        pop.setRightCallback(new PopCallBack() {
                            @Override
                            public void onSuccess() {
                                showDownloadDialog();
                            }
                        });
                    } else {
                        showDownloadDialog();
                    }
                }
            }

            @Override
            public void onCancelClickListener() {
            }
        });

        dialog.show();
    }

    /**
     * 检查新版本安装包是否已经下载好
     */
    private boolean checkDownloadApkAvailable(String serviceVN) {
        boolean result = false;
        int verCode = getVersionNum(serviceVN);
        // Example: serviceVN "1.2.3" gives verCode 10203, so the file expected is mBasePath +
        // "/download/bxzy10203.apk".
        mAppName = "bxzy" + verCode + ".apk";
        String localApkPath = mBasePath + DOWNLOAD_APK_DIR + mAppName;
        String localApkStatusPath = mBasePath + DOWNLOAD_APK_STATUS_PATH;
        File fApk = new File(localApkPath);
        // An existing, non-empty file is not enough: the status file must also read "1" and the
        // archive must pass the signature check before it is reused.
        if (fApk.exists() && fApk.length() > 0) {
            File fStatus = new File(localApkStatusPath);
            if (fStatus.exists()) {
                String status = FileUtils.readFileAsString(fStatus);
                if (DOWNLOAD_APK_STATUS_DOWNLOADED.equals(status) && isSignedLikeThisApp(fApk)) {
                    apkFile = fApk;
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 返回xx.xx.xx形式的字符串的数字形式
     * 如：1.2.3对应返回10203、1.11.0对应返回11100
     */
    public static int getVersionNum(String version) {
        // Unlike calcVersionCode, this pads minor and bugfix to two digits as text; any parse or
        // index failure, including fewer than three parts, returns 0.
        int num = 0;
        try {
            String[] splits = version.split("\\.");
            String two = appendVersion(splits[1]);
            String three = appendVersion(splits[2]);
            // Example: "1.11.0" becomes "1" + "11" + "00" = "11100", parsed as 11100.
            String strNum = splits[0] + two + three;
            num = Integer.parseInt(strNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * XX.minor.bugfix形式的版本号中的minor和bugfix补全为两位定长
     * 如：XX.1.2 ==> XX.01.02
     */
    private static String appendVersion(String s) {
        String result = s;
        // Only values below 10 are padded; a three-digit part such as "100" passes through, making
        // the result longer than five digits.
        if (Integer.parseInt(s) < 10) {
            result = "0" + s;
        }
        return result;
    }

    // /download/bxzy.status 文件的内容包含两种：0=downloading 1=downloaded
    private static final String DOWNLOAD_APK_DIR = "/download/";
    private static final String DOWNLOAD_APK_STATUS_PATH = "/download/bxzy.status";
    private static final String DOWNLOAD_APK_STATUS_FILE_NAME = "bxzy.status";
    private static final String DOWNLOAD_APK_STATUS_DOWNLOADING = "0";
    private static final String DOWNLOAD_APK_STATUS_DOWNLOADED = "1";

    /**
     * 设置状态为下载中
     */
    private boolean setDownloadStatusDownloading() {
        // 在下载前，删除之前已经下载的老版本安装包和状态
        String savePath = mBasePath + DOWNLOAD_APK_DIR;
        // Removes every file whose name starts with "bxzy" and ends with ".apk", so only the
        // version about to be downloaded remains afterwards.
        FileUtils.deleteFilesByFilter(new File(savePath), "^bxzy.*\\.apk$");

        // Writing "0" before the request ensures that a download killed midway is still marked
        // incomplete and rejected by checkDownloadApkAvailable.
        return FileUtils.writeStringToFile(DOWNLOAD_APK_STATUS_DOWNLOADING,
                savePath, DOWNLOAD_APK_STATUS_FILE_NAME, false);
    }

    /**
     * 设置状态已下载完毕
     */
    private boolean setDownloadStatusDownloaded() {
        // Called only from handleResponse after OkGo delivers the finished file, which flips the
        // status read by checkDownloadApkAvailable to "1".
        return FileUtils.writeStringToFile(DOWNLOAD_APK_STATUS_DOWNLOADED,
                mBasePath + DOWNLOAD_APK_DIR, DOWNLOAD_APK_STATUS_FILE_NAME, false);
    }

    private static final String DEFAULT_APP_NAME = "bxzy.apk";
    private static final String APK_NAME_PREFIX = "bxzy";
    private static final String APK_NAME_SUFFIX = ".apk";

    /**
     * 显示下载进度
     */
    private void showDownloadDialog() {
        // The progress bar and message view are taken from this dialog and updated by the download
        // callbacks, so the dialog must exist before downloadApk runs.
        downloadDialog = new DownloadDialog(mContext);
        downloadDialog.setTitle("下载更新");
        mProgress = downloadDialog.getProgressBar();
        tv_pro = downloadDialog.getMessage();
        downloadDialog.setMyClickListener(new DownloadDialog.MyCancelClickListener() {
            @Override
            public void onCancelClickListener() {
                cancelUpdate = true;
                // Cancels by the same "downloadApk" tag attached to the request in downloadApk;
                // the two strings must match.
                OkGo.getInstance().cancelTag("downloadApk");
            }
        });
        downloadDialog.show();

        // 下载文件
        downloadApk();
    }

    private final static String DOWNLOAD_URL = Urls.URL_GET_downLoadNewApk;

    private void downloadApk() {
        //先检测网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            // With no connection the status file and old APKs are left untouched and no request is
            // made.
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            boolean success = setDownloadStatusDownloading();
            if (!success) {

            }
            OkGo.<File>get(DOWNLOAD_URL)
                    .tag("downloadApk")
                    .execute(new FileCallback(mAppName) {
                        @Override
                        public void onStart(Request<File, ? extends Request> request) {
                            tv_pro.setText("正在下载中");
                        }

                        @Override
                        public void onSuccess(Response<File> response) {
                            handleResponse(response);
                            tv_pro.setText("下载完成");
                        }

                        @Override
                        public void onError(Response<File> response) {
                            handleError(response);
                            tv_pro.setText("下载出错，请下次检测更新重试");
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            String currentLength = Formatter.formatFileSize(mContext, progress.currentSize);
                            String totalLength = Formatter.formatFileSize(mContext, progress.totalSize);
                            tv_pro.setText("正在下载（" + currentLength + "/" + totalLength + "）");

                            // A scale of 10000 gives finer steps than a percentage; e.g. fraction
                            // 0.4567 sets progress 4567 of 10000.
                            mProgress.setMax(10000);
                            mProgress.setProgress((int) (progress.fraction * 10000));
                        }
                    });
        }
    }

    /**
     * 下载成功后的处理
     */
    private <T> void handleResponse(Response<T> response) {
        Call call = response.getRawCall();
        if (call != null) {
            Headers requestHeaders = call.request().headers();
            Set<String> names = requestHeaders.names();
            StringBuilder sb = new StringBuilder();
            for (String name : names) {
                String header = requestHeaders.get(name);
                sb.append(name).append(" ： ").append(header).append("\n");
            }
        }

        // Only a File body counts as a finished download; a null or String body leaves the status
        // at "0" and installs nothing.
        T body = response.body();
        if (body == null) {
            return;
        }
        if (body instanceof String) {

        } else if (body instanceof File) {
            //下载成功后记录状态为已下载
            setDownloadStatusDownloaded();
            // Kept in a field so installApk can retry the install after the user returns from the
            // permission settings screen.
            apkFile = (File) body;
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
            // start request install
            checkPermissionThenInstall(apkFile);
        }
    }

    private <T> void handleError(Response<T> response) {
        if (response != null) {
            if (response.getException() != null) {
                // Failures are only logged; the status file stays "0" and the message asks the
                // user to retry on the next check.
                response.getException().printStackTrace();
            }
            Call call = response.getRawCall();
            if (call != null) {
                Headers requestHeaders = call.request().headers();
                Set<String> names = requestHeaders.names();
                StringBuilder sb = new StringBuilder();
                for (String name : names) {
                    String header = requestHeaders.get(name);
                    sb.append(name).append(" ： ").append(header).append("\n");
                }
            }
        }
    }

    /**
     * 检查权限并安装
     */
    private void checkPermissionThenInstall(File apkFile) {
        // From Android 8.0, installing other packages needs the per-app "install unknown apps"
        // permission, queried here before launching the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            boolean haveInstallPermission = act.getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) {
                installApkInternal(apkFile);
            } else {
                startInstallPermissionSettingActivity();
            }
        } else {
            installApkInternal(apkFile);
        }
    }

    public static final String ANDROID_8_PERMISSION_REQUIRED_SHORT = "安卓8.0以上的机型更新本应用，请允许相关权限";
    public static final String ANDROID_8_PERMISSION_REQUIRED_LONG = "安卓8.0以上的机型更新本应用需要相关权限。目前检测未被允许，请下次重新检测版本后再重试";

    /**
     * 启动系统设置给出的“允许安装来自此来源的应用”界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        ToastUtil.showShortToast(ANDROID_8_PERMISSION_REQUIRED_SHORT);
        Uri packageURI = Uri.parse("package:" + act.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // Opens the system screen for this package with request code 20000; the install is not
        // resumed here, but through installApk after the user returns.
        act.startActivityForResult(intent, 20000);
    }

    /**
     * 安装“内部存储卡上下载的新版本安装包”
     */
    private void installApkInternal(File apkFile) {
        // Re-checked here because the file may have changed since it was downloaded or found on
        // disk.
        if (!isSignedLikeThisApp(apkFile)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(
                    mContext,
                    mContext.getPackageName() + ".fileprovider",
                    apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Starts the installer only if some activity can handle the intent, which avoids
        // ActivityNotFoundException.
        if (mContext.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            mContext.startActivity(intent);
        }
    }

    /**
     * 安装包的包名和签名须与当前应用一致
     */
    private boolean isSignedLikeThisApp(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            // Rejects archives the package manager cannot parse, archives without signatures, and
            // archives whose package name differs from this app.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Comparing sets ignores signature order, so the APK passes only when it carries
            // exactly the same signatures as the installed app.
            Set<Signature> expected = new HashSet<>(Arrays.asList(installed.signatures));
            Set<Signature> actual = new HashSet<>(Arrays.asList(archive.signatures));
            return expected.equals(actual);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 8.0以上的设备需要手动设置权限后再次检查更新
     */
    public int installApk(Context context) {
        // Below Android 8.0 nothing is installed here and 0 is returned, because that path
        // installs directly from checkPermissionThenInstall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            init(context);
            boolean haveInstallPermission = act.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                // Returns -1 when permission is still missing so the caller can react, e.g. with
                // ANDROID_8_PERMISSION_REQUIRED_LONG.
                return -1;
            }
            // Relies on apkFile left by an earlier download or check on this same instance; the
            // signature check in installApkInternal rejects a null file.
            installApkInternal(apkFile);
            return 0;
        }
        return 0;
    }

    private final static String VERSION_URL = Urls.URL_GET_LatestVersionNumber;

    /**
     * 根据url请求服务端版本
     */
    private void requestVersion() {
        // NO_CACHE forces a fresh server response, so a cached old version can never hide an
        // update.
        OkGo.<String>get(VERSION_URL).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String jsonStr = response.body();
                // When checkError reports an error, or the JSON cannot be converted, no comparison
                // is made and no dialog is shown.
                boolean hasErr = ConnectUtil.checkError(mContext, jsonStr, "请求失败");
                if (!hasErr) {
                    VersionInfo objVersionInfo = Convert.fromJson(jsonStr, VersionInfo.class);
                    if (objVersionInfo != null) {
                        String serviceVN = objVersionInfo.getVersion();
                        String description = objVersionInfo.getDescription();
                        checkUpdate(serviceVN, description);
                    }
                }
            }
        });
    }

    /**
     * Re-runs init each time so the current Activity is used for dialogs, then starts the
     * asynchronous version request.
     */
    public void startCheck(Context context) {
        init(context);
        requestVersion();
    }

    /**
     * Does the same as startCheck: rebinds to the given context and requests the version again.
     */
    public void restart(Context context) {
        init(context);
        requestVersion();
    }
}
