/*
 * Keeps both publish fragments alive in one container and switches between them with show and
 * hide, so text and media entered on one tab survive a visit to the other. The video flag mirrors
 * the selected tab and decides which fragment the 发布 button calls. The camera, picker, recorder
 * and permission results come back to this activity. Request codes 1, 21 and 22 and permission
 * codes 555, 666, 777 and 888 route each result to the fragment or step that needs it.
 */
package com.mireto.parent.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.utils.FileUtils;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.fragment.PictrueFragment;
import com.mireto.parent.fragment.PublicVideoFragment;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.Collections;

/**
 * Publish screen of the space: a picture post (PictrueFragment) or a video post
 * (PublicVideoFragment) by tab; "发布" publishes the one shown. Picker, camera, recorder and
 * permission results come back here and go on to the fragment that asked.
 */
public class SpaceGeralActivity extends BaseActivity {
    private PictrueFragment pictrueFragment = new PictrueFragment();
    private PublicVideoFragment videoFragment = new PublicVideoFragment();
    /**
     * True only while the second tab, 视频, is selected.
     */
    private boolean video;
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_act_space_geral);
        View head = findViewById(R.id.edu_act_geral_head);
        PlainPage.head(head, "发布动态", PlainPage.finish(this));
        TextView tv_right = (TextView) head.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("发布");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video) {
                    videoFragment.publicVideo();
                } else {
                    pictrueFragment.publicImage();
                }
            }
        });
        // Both fragments are added once, with the video one hidden so that the picture tab, which
        // is selected first, is the one seen.
        getSupportFragmentManager().beginTransaction().add(R.id.edu_content, pictrueFragment)
                .add(R.id.edu_content, videoFragment).hide(videoFragment).commitAllowingStateLoss();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.edu_act_geral_tab);
        tabLayout.addTab(tabLayout.newTab().setText("图片"), true);
        tabLayout.addTab(tabLayout.newTab().setText("视频"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                video = tab.getPosition() == 1;
                // The keyboard is closed in both fragments, since either may hold the focus when
                // the tab changes.
                pictrueFragment.hideInput();
                videoFragment.hideInput();
                getSupportFragmentManager().beginTransaction().show(video ? videoFragment : pictrueFragment)
                        .hide(video ? pictrueFragment : videoFragment).commitAllowingStateLoss();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can take a picture, the call quietly does nothing.
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        try {
            imageFile = FileUtils.createTmpFile(this);
        } catch (Exception e) {
            ToastUtil.showShortToast("照片不存在");
            return;
        }
        Uri uri;
        // From API 24 a file URI may not be handed to another app, so a MediaStore entry pointing
        // at the temp file's path is inserted and its content URI is used instead.
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(imageFile);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 1 marks the camera result in onActivityResult, where the file written here
        // is read back.
        startActivityForResult(intent, 1);
    }

    public void goRecorde() {
        SendSmallVideoActivity.record(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 21) {
            pictrueFragment.setFromCamera(false);
            pictrueFragment.addData(Matisse.obtainPathResult(data));
        } else if (requestCode == 22) {
            videoFragment.addData(Matisse.obtainPathResult(data));
        } else if (requestCode == 1 && imageFile != null && imageFile.length() > 0) {
            pictrueFragment.setFromCamera(true);
            pictrueFragment.addData(Collections.singletonList(imageFile.getAbsolutePath()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, so a denial or an empty result shows the toast
        // whatever the request was.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.showShortToast("权限被禁止，无法继续操作！");
        } else if (requestCode == 555) {
            pictrueFragment.showPopuwidow();
        } else if (requestCode == 888) {
            startCamera();
        } else if (requestCode == 666) {
            videoFragment.showPopuwidow();
        } else if (requestCode == 777) {
            goRecorde();
        }
    }
}
