/*
 * Builds the student "me" tab: a cached root view whose menu rows are filled by initLinearLayout,
 * whose name, school and class labels come from SharedPreferences, and whose rows open other
 * screens when clicked. initView runs once, on the first onCreateView, and registers the fragment
 * with EventBus so that PhotoEvent and ClassNameEvent update the avatar and the class label on the
 * main thread; onDestroy unregisters it. The header and scan rows start activities through the
 * hosting StudentMainActivity with startActivityForResult, so their results reach that activity.
 * The other rows start activities directly, most of them through jumpTo with a fragment-name
 * extra.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.floatwindow.FloatActionController;
import com.mireto.parent.entity.ClassNameEvent;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.activity.MaterialActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.view.CircleImageView;
import com.skateboard.zxinglib.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StuMeFragment extends Fragment {
    private LinearLayout ll_header;
    private CircleImageView imv_photo;
    private LinearLayout ll_myclass;
    private LinearLayout ll_message;
    private LinearLayout ll_scan;
    private LinearLayout ll_collect;
    private LinearLayout ll_setting;
    private LinearLayout ll_material;
    /**
     * Context received in onAttach; every preference read and every Intent in this class uses it.
     */
    private Context mContext;
    private TextView tv_className;
    /**
     * The cast in onAttach means this fragment can only be hosted by StudentMainActivity; any
     * other host throws ClassCastException.
     */
    private StudentMainActivity act;
    private LinearLayout ll_manage;
    private LinearLayout ll_choice;
    private TextView tv_name;
    private TextView tv_school;
    /**
     * Root view kept across onCreateView calls, so the views are looked up and EventBus
     * registration happens once per fragment instance.
     */
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = (StudentMainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view means initView already ran; returning the cached view avoids inflating
        // again and registering a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.stu_f_me, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This refreshes name and school whenever the tab becomes visible. It can run before
        // onAttach, when there is no context yet, and before initView; setInfo ignores the call
        // until the text views exist, and initView then reads them itself.
        if (isVisibleToUser && mContext != null) {
            String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName"); //姓名
            String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName"); //学校
            setInfo(userName, CompanyName);
        }
    }

    private void initView() {
        ll_header = (LinearLayout) view.findViewById(R.id.edu_f_me_ll_header);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);
        ll_material = initLinearLayout(R.id.edu_f_me_material, "教材管理", R.mipmap.edu_me_icon2, 1);
        ll_myclass = initLinearLayout(R.id.edu_f_me_myclass, "我的班级", R.mipmap.edu_me_icon5, 0);
        ll_message = initLinearLayout(R.id.edu_f_me_message, "我的动态", R.mipmap.edu_me_icon2, 1);
        ll_message.setVisibility(View.GONE);
        ll_scan = initLinearLayout(R.id.edu_f_me_scan, "扫一扫", R.mipmap.edu_me_icon6, 1);
        ll_collect = initLinearLayout(R.id.edu_f_me_collect, "收藏", R.mipmap.edu_me_icon7, 0);
        ll_setting = initLinearLayout(R.id.edu_f_me_set, "设置", R.mipmap.edu_me_icon9, 1);
        /**
         * 设置班级名称
         */
        tv_className = (TextView) ll_myclass.findViewById(R.id.edu_v_me_righttext);
        // An empty or missing stored class name shows "未绑定", and the myclass click handler later
        // tests for exactly that text.
        String className = SharedPreferencesUtil.getString(mContext, "MyClassName");
        if (!TextUtils.isEmpty(className)) {
            tv_className.setText(className);
        } else {
            tv_className.setText("未绑定");
        }
        //设置学校和姓名
        tv_name = (TextView) view.findViewById(R.id.edu_i_me_tv_name);
        tv_school = (TextView) view.findViewById(R.id.edu_i_me_tv_school);
        //设置头像
        imv_photo = (CircleImageView) view.findViewById(R.id.edu_i_imv_photo);
        // setPhoto only refreshes the name and school labels via setInfo; the avatar is changed
        // only by PhotoEvent.
        setPhoto();
        setClick();

        // Registration comes after all views are assigned, because both subscriber methods write
        // to imv_photo or tv_className.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoEvent event) {
        Bitmap bitmap = event.getMessage();
        imv_photo.setImageBitmap(bitmap);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNameEvent(ClassNameEvent event) {
        String className = event.getClassName();
        // An empty class name is ignored, so the label keeps its previous text, which may be
        // "未绑定".
        if (!TextUtils.isEmpty(className)) {
            tv_className.setText(className);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Besides unregistering, stops the floating-window service from FloatActionController
        // using the stored context.
        FloatActionController.getInstance().stopMonkServer(mContext);
    }

    public void setPhoto() {
        String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName"); //姓名
        String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName"); //学校
        setInfo(userName, CompanyName);
    }

    private void setClick() {

        ll_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MeCommonActivity.class);
                intent.putExtra("fragment", "MeInfoFragment");
                // Started through the activity with request code 15, so the result goes to
                // StudentMainActivity.onActivityResult and not to this fragment.
                act.startActivityForResult(intent, 15);
            }
        });

        ll_myclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text picks the target screen: "未绑定", set when no class is stored,
                // opens the apply screen; any other text opens the class screen.
                if (TextUtils.equals(tv_className.getText(), "未绑定")) {
                    jumpTo("StuApplyClassFragment");
                } else {
                    jumpTo("StuMyClassFragment");
                }
            }
        });

        ll_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MaterialActivity.class);
                intent.putExtra("fragment", "MateExFragment");
                mContext.startActivity(intent);
            }
        });

        ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo("MeMessageFragment");
            }
        });




        ll_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner opens only when requestScanPermissions returns true; the scan result
                // is delivered to the activity under TeacherMainActivity.REQUEST_CODE_SCAN.
                if (PermissionUtil.requestScanPermissions(act, 10010)) {//10010特征值
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    act.startActivityForResult(intent, TeacherMainActivity.REQUEST_CODE_SCAN);
                }
            }
        });

        ll_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo("MeCollectFragment");
            }
        });

        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MeSettingActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fragment", "MeSettingFragment");
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens MeCommonActivity in a new task; the "fragment" extra names the screen that activity
     * should show, for example "MeCollectFragment".
     */
    private void jumpTo(String fragmentName) {
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragment", fragmentName);
        mContext.startActivity(intent);
    }


    /**
     * Finds the row by layoutId and sets its label and icon; the row must contain edu_v_me_text,
     * edu_v_me_image and edu_v_me_rightarrow. statu 0 clears the background, 1 sets the
     * edu_line_14 drawable, and 2 hides the arrow while keeping its space and clears the
     * background. Any other value leaves the layout's background unchanged.
     */
    private LinearLayout initLinearLayout(int layoutId, String text, int iconRes, int statu) {
        LinearLayout ll = (LinearLayout) view.findViewById(layoutId);
        TextView tv_detail = (TextView) ll.findViewById(R.id.edu_v_me_text);
        ImageView imv_detail = (ImageView) ll.findViewById(R.id.edu_v_me_image);
        ImageView imv_arrow = (ImageView) ll.findViewById(R.id.edu_v_me_rightarrow);
        tv_detail.setText(text);
        imv_detail.setImageResource(iconRes);
        if (statu == 0) {
            ll.setBackground(null);
        } else if (statu == 1) {
            ll.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.edu_line_14));
        } else if (statu == 2) {
            imv_arrow.setVisibility(View.INVISIBLE);
            ll.setBackground(null);
        }
        return ll;
    }

    public void setInfo(String name, String school) {
        // Both views are checked, because setUserVisibleHint can call this before initView has
        // assigned them.
        boolean isInit = (tv_name != null) & (tv_school != null);
        if (isInit) {
            tv_name.setText(name);
            tv_school.setText(school);
        }

    }
}
