/*
 * Builds a focusable popup that shows a fixed privacy-policy text with a single confirm button,
 * and dims the owning activity's window while it shows. The constructor inflates the layout, finds
 * the views and then wraps that same view in the PopupWindow. Callers then set the text, width and
 * callback before calling a show method. The activity window's LayoutParams object is kept in lp
 * and shared by the show, dismiss and dismiss-listener paths, which set its alpha to 0.7 and back
 * to 1.0.
 */
package com.mireto.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.callback.PopCallBack;

public class AgreementPop {

    private TextView tv_title, tv_single;
    private LinearLayout ll_single;

    /**
     * Invoked from the single button before the popup closes; it may stay null, in which case the
     * button only dismisses.
     */
    private PopCallBack singleCallback;

    private LayoutInflater inflater;
    private Activity act;
    private Context mContext;
    /**
     * The window's own attribute object, read once; each alpha change must be followed by
     * setAttributes to take effect.
     */
    private WindowManager.LayoutParams lp;

    private View contentView;
    private int screenWidth;
    private PopupWindow popWind;

    public AgreementPop(Activity act) {
        this.act = act;
        this.mContext = act.getApplicationContext();
        this.lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_agreement_pop, null); //设置PopWindow的View
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        // initViews needs contentView inflated above, and initPopWindow wraps that same view, so
        // this order must hold.
        initViews();
        initPopWindow();
    }

    private void initViews() {
        tv_title = (TextView) contentView.findViewById(R.id.edu_v_normal_pop_title);
        tv_single = (TextView) contentView.findViewById(R.id.edu_v_normal_pop_singel);
        ll_single = (LinearLayout) contentView.findViewById(R.id.edu_v_normal_ll_single);
        // The built-in policy text is the default body; setTitle replaces it.
        tv_title.setText("一、本公司如何收集您的个人信息\n" +
                "    个人信息是可用于唯一地识别或联系某人的数据。\n" +
                "    当您使用本公司的移动App，注册用户过程中我们将会收集您的个人信息，如：电子邮件地址、电话号码。" +
                "为了保护个人隐私，您不应提供除本公司特别要求之外的任何其它信息。\n" +
                "1、通过您的个人信息，向您发送本公司移动App的服务信息。\n" +
                "2、通过您的个人信息实现密码找回功能。\n" +
                "3、除本公司发生重组、合并或出售，可将我们收集的一切个人信息转让给相关第三方外，" +
                "本公司不会向任何无关第三方提供、出售、出租、分享或交易您的个人信息，" +
                "除非事先得到您的许可，或该第三方和本公司单独或共同为您提供服务，且在该服务结束后，其将被禁止访问包括其以前能够访问的所有这些信息。\n" +
                "二、个人信息安全\n" +
                "    保证您的个人数据的安全对我们来说至关重要。当您在本公司的移动App中注册输入个人数据时，" +
                "我们会利用安全套接字层技术 (SSL) 对这些信息进行加密。\n" +
                "    然而，没有任何一种互联网传输或电子存储方法是100%安全的。因此，" +
                "尽管我们通过商业上可接受的方式来保护您的个人信息，但仍无法保证信息的绝对安全。\n" +
                "三、本公司会将个人信息保存多久\n" +
                "    一般来说，本公司仅保留您的个人信息至履行收集目的所需的期限，同时将" +
                "遵守适用法律规定的数据保留期限。\n" +
                "四、法律免责声明\n" +
                "    在法律要求的情况下，以及本公司认为必须披露与您有关的信息来保护" +
                "本公司的法定权益和/或遵守司法程序、法院指令或适用于本公司的移动App的法律程序时，" +
                "我们有权透露您的个人信息。\n" +
                "    如果本公司确定为了执行本公司的条款和条件或保护我们的经营，" +
                "披露是合理必须的，则我们可披露与您有关的信息。\n\n" +
                "五、本隐私政策的更改\n" +
                "   如果决定更改隐私政策，我们会在本政策中、本公司网站中以及我们认为适当的位置发布这些更改，以便您了解我们如何收集、使用您的个人信息，哪些人可以访问这些信息，以及在什么情况下我们会透露这些信息。\n" +
                "   本公司保留随时修改本政策的权利，因此请经常查看。如对本政策作出重大更改，本公司会通过网站通知的形式告知。\n" +
                "六、隐私问题\n" +
                "   如果你对本公司的隐私政策或数据处理有任何问题或顾虑，请与本公司联系。 ");

        tv_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleCallback != null) {
                    singleCallback.onSuccess();
                }
                // Dismissal follows the callback, so the callback runs while the popup is still
                // showing.
                dismiss();
            }
        });
    }

    private void initPopWindow() {
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // close it; the focusable flag passed above also lets the back key close it.
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Outside touches and the back key close the window without going through
                // dismiss(), so the dim is undone here too.
                lp.alpha = 1.0f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    public void setTitle(String title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * per is a fraction of the screen width in pixels, truncated by the cast: a 1080-pixel screen
     * with per 0.8 gives 864. The new width applies when the popup is next shown.
     */
    public void setWidth(double per) {
        int width = (int) (screenWidth * per);
        popWind.setWidth(width);
    }

    public void setSingleText(String text) {
        // Makes the button row visible before setting its text; if the row was not found, neither
        // the visibility nor the text changes.
        if (ll_single != null) {
            ll_single.setVisibility(View.VISIBLE);
            if (tv_single != null) {
                tv_single.setText(text);
            }
        }
    }

    public void showAsDropDown(View view) {
        // When the activity is finishing, neither the dim nor the popup is applied.
        if (!act.isFinishing()) {
            lp.alpha = 0.7f;
            act.getWindow().setAttributes(lp);
            popWind.showAsDropDown(view);
        }
    }


    public void showAtLocation(View view) {
        if (!act.isFinishing()) {
            lp.alpha = 0.7f;
            act.getWindow().setAttributes(lp);
            // Centered in the window that holds view, with no offset.
            popWind.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        lp.alpha = 1.0f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }


    public void setSingleCallback(PopCallBack singleCallback) {
        this.singleCallback = singleCallback;
    }
}
