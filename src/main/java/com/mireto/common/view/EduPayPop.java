package com.mireto.common.view;

import android.app.Activity;
import android.view.View;

import com.mireto.common.model.EduPayModel;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;

/**
 * Payment sheet: the chosen item and its price, then "微信支付" (calls back 1) or "支付宝支付"
 * (calls back 2).
 */
public class EduPayPop extends PicPopuwindow {

    private TextCallBackListener payCallback;

    public EduPayPop(Activity act) {
        super(act);
        setTop("微信支付");
        setBottom("支付宝支付");
        setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                pay(1);
            }
        });
        setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                pay(2);
            }
        });
    }

    private void pay(int flag) {
        if (payCallback != null) {
            payCallback.onSuccess(flag);
        }
    }

    /**
     * Shows the name and the fee the payment will take: the private price, or the normal one
     * when that is 0.
     */
    public void setData(EduPayModel model) {
        int fee = model.getRawPriPrice() != 0 ? model.getRawPriPrice() : model.getRawNormalPrice();
        tv_title.setText(model.getName() + "  ￥" + String.format("%.2f", fee / 100.0));
        tv_title.setVisibility(View.VISIBLE);
    }

    public void setPayCallback(TextCallBackListener payCallback) {
        this.payCallback = payCallback;
    }
}
