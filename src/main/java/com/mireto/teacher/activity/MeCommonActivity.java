/*
 * Hosts a group of profile, class and collection fragments in one container. It picks the first
 * screen from the "fragment" intent extra and then moves between screens by integer code.
 * loadFragment puts the first screen in with a replace. Later moves go through switchFragment,
 * which hides the visible fragment and adds or shows the target, so visited screens stay alive
 * with their state. The activity also runs the head-picture flow: a permission result starts the
 * camera or gallery, onActivityResult resolves the image path and passes it to UpLoadUtil, and a
 * later HeadUpLoadEvent deletes camera files.
 */
package com.mireto.teacher.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.FileUtils;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.utils.UriUtil;
import com.mireto.parent.entity.HeadUpLoadEvent;
import com.mireto.student.fragment.StuApplyClassFragment;
import com.mireto.student.fragment.StuMyClassFragment;
import com.mireto.teacher.entity.ClassMemberEntity;
import com.mireto.teacher.entity.StudentInfo;
import com.mireto.teacher.fragment.AddCollectFragment;
import com.mireto.teacher.fragment.ChangeClassFragment;
import com.mireto.teacher.fragment.ClassApproveFragment;
import com.mireto.teacher.fragment.ClassManageGeralFragment;
import com.mireto.teacher.fragment.ClassManagerFragment;
import com.mireto.teacher.fragment.CollectChildFragment;
import com.mireto.teacher.fragment.MeCollectFragment;
import com.mireto.teacher.fragment.MeInfoFragment;
import com.mireto.teacher.fragment.MeMessageFragment;
import com.mireto.teacher.fragment.MePBFragment;
import com.mireto.teacher.fragment.MeRelationInfoFragment;
import com.mireto.teacher.fragment.MemberInfoFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeCommonActivity extends BaseActivity {
    /**
     * Output target that startCamera hands to the camera and onActivityResult reads back. It is a
     * file URI before Android N and a MediaStore content URI from N on.
     */
    public Uri imageUri;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult: CAMERA for a capture,
     * ICON for a gallery pick.
     */
    static final int CAMERA = 1;
    static final int ICON = 2;
    /**
     * Permission request codes matched in onRequestPermissionsResult. CAMERAPRESS leads to
     * startCamera and ICONPRESS to startIcon.
     */
    static final int CAMERAPRESS = 3;
    static final int ICONPRESS = 4;
    private MeInfoFragment meInfoFragment;
    private ChangeClassFragment changeClassFragment;
    private ClassManagerFragment classManagerFragment;
    private ClassManageGeralFragment classManageGeralFragment;
    private MePBFragment mePBFragment;
    private MeRelationInfoFragment meRelationInfoFragment;
    private MeCollectFragment meCollectFragment;
    private AddCollectFragment addCollectFragment;
    private ClassApproveFragment classApproveFragment;
    private StuApplyClassFragment stuApplyClassFragment;
    private StuMyClassFragment stuMyClassFragment;
    private MemberInfoFragment memberInfoFragment;
    private CollectChildFragment collectChildFragment;
    /**
     * First screen built by loadFragment from the intent extra. It is not stored in the typed
     * fields above, except that case 7 of switchFragment reuses it when it is a MeCollectFragment.
     */
    Fragment changeFragment;
    public File imageFile;
    /**
     * Path of the last image sent for upload. onMessageEvent deletes it only when isFromCamera is
     * true.
     */
    public String imagePath;
    public Bitmap bitmapdown;
    /**
     * Fragment on screen now. switchFragment hides it, shows the target and then points this field
     * at the target. It stays null when the extra named no known screen, and then
     * switchFragment(int) does nothing.
     */
    private Fragment currentFragment;
    private String frgName;
    /**
     * Member list shared with the fragments. setDatas refills this same instance rather than
     * replacing it, so a reference taken from getDatas stays current.
     */
    private List<ClassMemberEntity> datas = new ArrayList<>();
    private int position;
    private String changeType = "";
    private String changeValue = "";
    private boolean refresh = false;
    private StudentInfo info;
    /**
     * Set true after a camera capture is uploaded and false after a gallery pick, so that only
     * camera files are deleted after a successful upload.
     */
    private boolean isFromCamera;
    private String typeName;
    private String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        // The extra must equal one of the names tested in loadFragment. Any other value, or no
        // extra, leaves no first screen.
        frgName = getIntent().getStringExtra("fragment");
        loadFragment();
        // Registered for HeadUpLoadEvent once the first screen is loaded. onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
    }

    /**
     * Maps a navigation code to a screen. Each field is created on first use and reused
     * afterwards, and each code has its own tag so the two-argument switchFragment can tell a new
     * screen from one already added. Example: switchFragment(5) from ClassManagerFragment hides it
     * and adds MemberInfoFragment under tag "E"; a second call only shows that same instance.
     * Codes without a case do nothing.
     */
    public void switchFragment(int type) {
        if (currentFragment != null) {
            switch (type) {
                case 1:
                    if (null == meInfoFragment) {
                        meInfoFragment = new MeInfoFragment();
                    }
                    switchFragment(meInfoFragment, "A");
                    break;
                case 2:
                    if (null == changeClassFragment) {
                        changeClassFragment = new ChangeClassFragment();
                    }
                    switchFragment(changeClassFragment, "B");
                    break;
                case 3:
                    if (null == mePBFragment) {
                        mePBFragment = new MePBFragment();
                    }
                    switchFragment(mePBFragment, "C");
                    break;
                case 4:
                    if (null == classManagerFragment) {
                        classManagerFragment = new ClassManagerFragment();
                    }
                    switchFragment(classManagerFragment, "D");
                    break;
                case 5:
                    if (null == memberInfoFragment) {
                        memberInfoFragment = new MemberInfoFragment();
                    }
                    switchFragment(memberInfoFragment, "E");
                    break;
                case 6:
                    if (null == meRelationInfoFragment) {
                        meRelationInfoFragment = new MeRelationInfoFragment();
                    }
                    switchFragment(meRelationInfoFragment, "F");
                    break;
                case 7:
                    if (null == meCollectFragment) {
                        // When the activity started on a MeCollectFragment, that instance is
                        // reused, so code 7 returns to it instead of adding a second one.
                        if(changeFragment instanceof MeCollectFragment){
                            meCollectFragment = (MeCollectFragment) changeFragment;
                        }
                    else {
                            meCollectFragment = new MeCollectFragment();
                        }
                    }
                    switchFragment(meCollectFragment, "G");
                    break;
                case 8:
                    if (null == classManageGeralFragment) {
                        classManageGeralFragment = new ClassManageGeralFragment();
                    }
                    switchFragment(classManageGeralFragment, "H");
                    break;
                case 9:
                    if (null == classApproveFragment) {
                        classApproveFragment = new ClassApproveFragment();
                    }
                    switchFragment(classApproveFragment, "I");
                    break;
                case 11:
                    if (null == addCollectFragment) {
                        addCollectFragment = new AddCollectFragment();
                    }
                    switchFragment(addCollectFragment, "K");
                    break;
                case 12:
                    if (null == stuApplyClassFragment) {
                        stuApplyClassFragment = new StuApplyClassFragment();
                    }
                    switchFragment(stuApplyClassFragment, "L");
                    break;
                case 13:
                    if (null == stuMyClassFragment) {
                        stuMyClassFragment = new StuMyClassFragment();
                    }
                    switchFragment(stuMyClassFragment, "M");
                    break;
                case 14:
                    if (null == collectChildFragment) {
                        collectChildFragment = new CollectChildFragment();
                    }
                    switchFragment(collectChildFragment, "N");
                    break;
            }
        }
    }

    /**
     * Compares frgName with seven names, and the match becomes both changeFragment and
     * currentFragment. The new screen is not put in its typed field, so starting on MeInfoFragment
     * and then calling switchFragment(1) builds a second MeInfoFragment. The null check keeps an
     * existing changeFragment if this runs again.
     */
    private void loadFragment() {
        if (null == changeFragment) {
            if (TextUtils.equals(frgName, "MeInfoFragment")) {
                changeFragment = new MeInfoFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "AddCollectFragment")) {
                changeFragment = new AddCollectFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "ClassManageGeralFragment")) {
                changeFragment = new ClassManageGeralFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MeMessageFragment")) {
                changeFragment = new MeMessageFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MeCollectFragment")) {
                changeFragment = new MeCollectFragment();
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName,"StuApplyClassFragment")){
                changeFragment = new StuApplyClassFragment();
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName,"StuMyClassFragment")){
                changeFragment = new StuMyClassFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    /**
     * Puts the target into edu_content in place of whatever is there, with no tag.
     * commitAllowingStateLoss lets the commit go through after state has been saved, and the
     * change may then be lost on restore.
     */
    private void changeFragment(Fragment targetFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.edu_content, targetFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The target is added under the tag only when neither the fragment itself nor the tag is in
     * the manager yet; otherwise it is only shown. Hiding instead of replacing keeps each screen's
     * view and state, so going back shows it as it was left.
     */
    private void switchFragment(Fragment targetFragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (!targetFragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            // Applies transactions queued earlier, such as the replace from loadFragment, before
            // this hide-and-add is committed.
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, targetFragment, tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(targetFragment).commitAllowingStateLoss();
        }
        // Updated at once, not when the commit runs, so the next switch or back press already sees
        // the target.
        currentFragment = targetFragment;
    }

    /**
     * Delivered on the main thread. Only a message equal to the fixed success text has any effect,
     * and only after a camera upload. It deletes the compressed copy in the public DCIM folder and
     * the captured file at imagePath. A gallery image is left alone, because isFromCamera is false
     * for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HeadUpLoadEvent event) {
        if (TextUtils.equals(event.getMessage(), "修改成功")) {
            if (isFromCamera) {

                String filePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath()
                        + "/compressPic.jpg";
                FileUtils.deletePic(mContext, filePath);
                FileUtils.deletePic(mContext, imagePath);
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA:
                // Any result code other than RESULT_CANCELED goes on to read the capture.
                if (resultCode != RESULT_CANCELED) {
                    // try-with-resources closes the stream. Decoding the full bitmap checks that
                    // the camera wrote a readable image. A null bitmap, as with an empty file,
                    // skips the upload.
                    try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (currentFragment instanceof MeInfoFragment) {
                            MeInfoFragment fragment = (MeInfoFragment) currentFragment;
                            // popDismiss is called whether or not the image decodes.
                            fragment.popDismiss();
                        }
                        if (null != bitmap) {
                            // The URI is turned into a filesystem path because uploadHead takes a
                            // path, and the bitmap is kept in bitmapdown for the fragments.
                            imagePath = UriUtil.getPath(this, imageUri);
                            bitmapdown = bitmap;
                            isFromCamera = true;
                            UpLoadUtil.uploadHead(mContext, imagePath);
                        }
                    } catch (FileNotFoundException e) {
                        // Opening the URI failed, so the temporary file is dropped and nothing is
                        // uploaded.
                        imageFile = null;
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ICON:
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                // data is null when the user backs out of the picker. A result without a data URI
                // is ignored too.
                if (null != data) {
                    if (null != data.getData()) {
                        if (currentFragment instanceof MeInfoFragment) {
                            MeInfoFragment fragment = (MeInfoFragment) currentFragment;
                            fragment.popDismiss();
                        }
                        try {
                            // Any failure in resolving the path or building the File is caught
                            // below and skips the upload. isFromCamera is set false so that the
                            // picked image is not deleted after upload.
                            String targetPath = UriUtil.getPath(this, data.getData());
                            imageFile = new File(targetPath);
                            imagePath = targetPath;
                            isFromCamera = false;
                            UpLoadUtil.uploadHead(mContext, imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERAPRESS:
                // Only grantResults[0] is checked. An empty array, as from an interrupted request,
                // counts as denied and shows a long toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    Toast.makeText(this, "对不起你没有同意该权限", Toast.LENGTH_LONG).show();
                }
                break;
            case ICONPRESS:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startIcon();
                } else {
                    Toast.makeText(this, "对不起你没有同意该权限", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing when no app handles ACTION_IMAGE_CAPTURE. If createTmpFile throws, imageFile
     * keeps its earlier value; a null or missing file shows a short toast and no camera starts.
     */
    public void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                imageFile = FileUtils.createTmpFile(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imageFile != null && imageFile.exists()) {
                // Before Android N a file URI can be given to the camera app. From N on, passing a
                // file URI to another app throws FileUriExposedException, so a MediaStore row
                // pointing at the same path supplies a content URI instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageUri = Uri.fromFile(imageFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, CAMERA);

                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                    imageUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, CAMERA);
                }

            } else {
                ToastUtil.showShortToast("照片不存在");
            }
        }
    }

    /**
     * Opens the image picker on external images. The chosen URI comes back in onActivityResult
     * under ICON.
     */
    public void startIcon() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, ICON);
    }

    /**
     * Back on a sub-screen goes one level up instead of leaving. The change class, class manager
     * and approval screens go to code 8, and member info goes to code 4. The relation info and
     * class application screens handle back themselves, and any other screen finishes the
     * activity. A back key-down returns true, so the default handling is skipped; other keys
     * return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment instanceof ChangeClassFragment) {
                switchFragment(8);
            } else if (currentFragment instanceof ClassManagerFragment) {
                switchFragment(8);
            } else if (currentFragment instanceof MemberInfoFragment) {
                switchFragment(4);
            } else if (currentFragment instanceof MeRelationInfoFragment) {
                MeRelationInfoFragment meRelationInfoFragment = (MeRelationInfoFragment) currentFragment;
                meRelationInfoFragment.onKeyDown();
            } else if (currentFragment instanceof ClassApproveFragment) {
                switchFragment(8);
            } else if(currentFragment instanceof StuApplyClassFragment){
                StuApplyClassFragment fragment = (StuApplyClassFragment) currentFragment;
                fragment.onKeyDown();
            }else{
                MeCommonActivity.this.finish();
            }
            handled = true;
        }
        return handled;
    }

    public List<ClassMemberEntity> getDatas() {
        return datas;
    }

    /**
     * Copies the elements into the existing list. Passing the list from getDatas itself clears it
     * first and leaves it empty.
     */
    public void setDatas(List<ClassMemberEntity> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getChangeValue() {
        return changeValue;
    }

    public void setChangeValue(String changeValue) {
        this.changeValue = changeValue;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public StudentInfo getInfo() {
        return info;
    }

    public void setInfo(StudentInfo info) {
        this.info = info;
    }

    /**
     * Reaches MeInfoFragment only when it was opened through switchFragment(1). One created as the
     * first screen by loadFragment is not in this field and gets nothing.
     */
    public void setChange(boolean change) {
        if (meInfoFragment != null) {
            meInfoFragment.setIschange(change);
        }
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
