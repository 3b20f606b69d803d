/*
 * Shows a confirmation page whose button sends a GET request to the scan-confirm URL, skipping the
 * cache. The activity's param extra is appended to that URL. The request is sent only while the
 * network is connected. When ConnectUtil.checkError reports no error, the page toasts success and
 * finishes the whole activity; otherwise it stays open.
 */
package com.mireto.teacher.fragment.teach;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;

/** Confirms the scanned code (its query, extra param) through scanConfirm, then closes. */
public class ScanFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edu_f_plain, container, false);
        final Activity act = getActivity();
        PlainPage.init(view, "扫码确认", PlainPage.finish(act), "确认在电脑端登录？");
        PlainPage.button(view, "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the tap ends here with a toast and no request is made.
                if (!ConnectUtil.isNetworkConnected(act)) {
                    ToastUtil.showShortToast(act.getResources().getString(R.string.edu_connect_wrong));
                    return;
                }
                // The param extra is concatenated as is, with no separator or encoding added.
                OkGo.<String>get(Urls.URL_GET_ConfirmScan + act.getIntent().getStringExtra("param"))
                        .cacheMode(CacheMode.NO_CACHE)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // A false result from checkError is treated as success. The "确认失败"
                                // text is passed to checkError for the failure case.
                                if (!ConnectUtil.checkError(act, response.body(), "确认失败")) {
                                    ToastUtil.showShortToast("确认成功");
                                    // This closes the hosting activity, not only this fragment.
                                    act.finish();
                                }
                            }
                        });
            }
        });
        return view;
    }
}
