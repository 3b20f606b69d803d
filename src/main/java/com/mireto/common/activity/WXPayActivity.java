/*
 * Shows the user's name, expiry date and a list of renewal items, and lets the user pay for the
 * selected item through WeChat Pay or Alipay. The list comes from a GET request in initDatas, a
 * tap on an item stores it in target, and the submit button opens EduPayPop, whose callback picks
 * the payment route with flag 1 or 2. Each route first posts an order to the server, saves the
 * returned trade number under the preference key tradeNo, and then hands the order to the payment
 * SDK. A successful Alipay result leads to queryOrder, which confirms the order with the server
 * and posts a PaySuccessEvent. That event reloads the page and makes leaving the screen return
 * RESULT_OK.
 */
package com.mireto.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.adapter.PayAdapter;
import com.mireto.common.aliutils.PayResult;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.EduPayModel;
import com.mireto.common.model.PaySuccessEvent;
import com.mireto.common.model.QueryOrderResult;
import com.mireto.common.model.UserPayList;
import com.mireto.common.model.WxPayAppOrderResult;
import com.mireto.common.model.WxPayRequest;
import com.mireto.common.model.ZhiFuPayOrderResult;
import com.mireto.common.model.ZhiFuPayRequest;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DeviceUtil;
import com.mireto.common.utils.LogUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EduPayPop;
import com.mireto.parent.entity.EduUser;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.util.AmountUtil;
import com.mireto.teacher.view.CircleImageView;
import com.mireto.wxapi.WXPayUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses the inherited mContext for toasts, preferences and network checks throughout.
 */
public class WXPayActivity extends BaseActivity {

    private ImageView imv_back;
    private SmartRefreshLayout refresh;
    private TextView tv_name,tv_date;
    private CircleImageView imv_photo;
    private TextView tv_submit;
    private RecyclerView rv_pay;
    /**
     * Backing list handed to PayAdapter; dealData refills this same list in place rather than
     * replacing it.
     */
    private List<EduPayModel> datas = new ArrayList<>();
    private PayAdapter adapter;
    private EduPayPop pop;
    private String appName;
    /**
     * Item most recently chosen in the adapter; it stays null until the user taps one, and both
     * the submit button and the pay callback do nothing while it is null.
     */
    public EduPayModel target;
    private String notifyUrl = Urls.URL_PUT_WxNotify;
    /**
     * Set by onMessageEvent; decides whether leaving the screen reports RESULT_OK to the caller.
     */
    private boolean isPaySuccess = false;
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    /**
     * Message code that tags the Alipay result posted from the worker thread in aliPay.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        queryOrder();
                    } else {
                        // The whole PayResult is appended to the message through its string form.
                        BetterToastUtil.showToast(WXPayActivity.this,"支付失败:"+payResult);
                    }
                    // Runs after queryOrder has already read tradeNo synchronously, so clearing it
                    // here doesn't affect that lookup; on failure it simply drops the stale
                    // number.
                    SharedPreferencesUtil.putString(mContext, "tradeNo", "");
                    break;
                } default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_wxpay);
        initView();
    }

    /**
     * Registers this activity on EventBus before the first load, so a PaySuccessEvent can arrive
     * any time after this; onDestroy unregisters it.
     */
    private void initView() {
        appName = getResources().getString(R.string.app_name);
        LinearLayout ll_header = (LinearLayout) findViewById(R.id.edu_act_wxpay_head);
        TextView titleTv = (TextView) ll_header.findViewById(R.id.edu_v_headview_title);
        titleTv.setText("充值服务");
        imv_back = (ImageView) ll_header.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);
        refresh=(SmartRefreshLayout)findViewById(R.id.edu_f_smart_refresh);
        //关闭加载功能
        refresh.setEnableLoadmore(false);
        tv_name=(TextView)findViewById(R.id.edu_i_me_tv_name);
        tv_date =(TextView)findViewById(R.id.edu_i_me_tv_school);
        imv_photo=(CircleImageView) findViewById(R.id.edu_i_imv_photo);
        tv_submit =(TextView)findViewById(R.id.edu_act_wx_submit);
        rv_pay=(RecyclerView)findViewById(R.id.edu_act_rv_pay);
        rv_pay.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new PayAdapter(mContext,datas);
        rv_pay.setAdapter(adapter);
        pop = new EduPayPop(this);
        EventBus.getDefault().register(this);
        initDatas();
        setClick();
    }

    /**
     * Delivered on the main thread for any PaySuccessEvent on the default bus, including the one
     * queryOrder posts; reloading refreshes the expiry date shown after a renewal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PaySuccessEvent event){
        isPaySuccess = true;
        initDatas();
    }

    /**
     * Without a network only a toast appears and the current list stays. Otherwise the pay list is
     * fetched with caching off, so a renewed expiry date isn't served from cache. checkError
     * returns true when the body signals an error, and then nothing is parsed.
     */
    private void initDatas() {
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        }else{
            String url = Urls.URL_GET_QueryPayList;
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json =response.body();
                    boolean error =ConnectUtil.checkError(mContext,json,false);
                    if(!error){
                        UserPayList info = Convert.fromJson(json,UserPayList.class);
                        if(info!=null){
                            dealData(info);
                        }
                    }

                }
            });
        }
    }

    /**
     * A null user leaves the name and date untouched; otherwise the expiry date is also saved
     * under expiredDate. The list is replaced only when the server sends at least one item, so a
     * null or empty list keeps the items already shown.
     */
    private void dealData(UserPayList info) {
        EduUser user = info.getUser();
        if(user!=null){
            tv_name.setText(user.getName());
            tv_date.setText("有效期："+user.getExpiredDate());
            SharedPreferencesUtil.putString(mContext,"expiredDate",user.getExpiredDate());
        }
        List<EduPayModel> list = info.getPayItems();
        if(list!=null  && !list.isEmpty()){
            datas.clear();
            datas.addAll(list);
            adapter.setDatas(datas);
        }
    }

    private void setClick(){
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports success to the caller only after a PaySuccessEvent has been received.
                if(isPaySuccess){
                    Intent intent=new Intent();
                    setResult(Activity.RESULT_OK,intent);
                }
                finish();
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // Ends the pull-to-refresh animation after 1000 ms whatever the outcome of the
                // request.
                refreshlayout.finishRefresh(1000);
            }
        });

        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Anything other than an EduPayModel is ignored, and the previous choice is kept.
                if(o instanceof EduPayModel){
                    target =(EduPayModel)o;
                }
            }
        });

        pop.setPayCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if(o instanceof Integer){
                     int flag = (int)o;
                    if(target!=null){
                        // Uses getRawPriPrice unless it is 0, then falls back to
                        // getRawNormalPrice; for example, 0 and 9900 give totalFee 9900, while
                        // 6800 and 9900 give 6800.
                        int totalFee = target.getRawPriPrice()!=0?target.getRawPriPrice():target.getRawNormalPrice();
                        // Flag 1 starts the WeChat order and flag 2 the Alipay order; other values
                        // do nothing.
                        if(flag==1){
                            PayForIt(totalFee);
                        }else if(flag ==2){
                            payV2(totalFee);
                        }
                    }
                }

            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if(target !=null){
                  // The popup is filled with the chosen item before it is shown over the decor
                  // view.
                  pop.setData(target);
                  pop.showAtLocation(getWindow().getDecorView());
              }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Only a back key press is consumed, and it mirrors the back icon; every other key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(isPaySuccess){
                Intent intent=new Intent();
                setResult(Activity.RESULT_OK,intent);
            }
            finish();
            consumed = true;
        }
        return consumed;
    }

    /**
     * Posts a WeChat order for totalFee to the server. When the reply carries an app id, it
     * launches the WeChat payment with the signed fields supplied by the server.
     */
    private void PayForIt(int totalFee) {
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast("网络失败");
            return;
        }else{
            OkHttpClient client =new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            //创建请求参数对象，转成json传给服务器
            WxPayRequest model = new WxPayRequest("","WEB",appName+"-账户续费",totalFee, DeviceUtil.getIPAddress(mContext),notifyUrl,"APP");
            Gson gs =  new GsonBuilder().disableHtmlEscaping().create();
            String objStr = gs.toJson(model);
            String userId = SharedPreferencesUtil.getString(mContext,"userId");
            // Without a stored userId no request is made and nothing is shown.
            if(!TextUtils.isEmpty(userId)){
                RequestBody body = RequestBody.create(JSON, objStr);
                String url = Urls.URL_PUT_CreateOrder + "?userId="+userId+"&itemId="+target.getId();
                // The access token from MyApplication is sent as a Bearer token.
                Request request =new Request.Builder().header("Authorization", "Bearer "+ MyApplication.getInstance().getAccessToken())
                        .url(url).post(body).build();
                // Callbacks run on an OkHttp worker thread, not the main thread.
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        String json  = response.body().string();
                        WxPayAppOrderResult result = Convert.fromJson(json,WxPayAppOrderResult.class);
                        // The trade number is saved before the payment app starts, because
                        // queryOrder later reads it from there.
                        if(result!=null &&!TextUtils.isEmpty(result.getAppId())){
                            SharedPreferencesUtil.putString(mContext,"tradeNo",result.getOutTradeNo());
                            WXPayUtils.WXPayBuilder builder =new WXPayUtils.WXPayBuilder();
                            builder.setAppId(result.getAppId())
                                    .setPartnerId(result.getPartnerId())
                                    .setPrepayId(result.getPrepayId())
                                    .setPackageValue(result.getPackageValue())
                                    .setNonceStr(result.getNonceStr())
                                    .setTimeStamp(result.getTimeStamp())
                                    .setSign(result.getSign())
                                    .build().toWXPayNotSign(WXPayActivity.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Alipay route: AmountUtil turns the fee into a money string, an order is created on the
     * server, and the returned order string goes to aliPay.
     */
    public void payV2(int totalFee) {
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast("网络失败");
            return;
        }else{
            if (TextUtils.isEmpty(APPID)) {
                BetterToastUtil.showToast(WXPayActivity.this,"错误: 需要配置 APPID 和 RSA_PRIVATE");
                return;
            }
            OkHttpClient client =new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            String money  ;
            try {
                long l = totalFee;
                // Any exception here aborts the payment without a message after the trace is
                // printed.
                money = AmountUtil.changeF2Y(Long.valueOf(l));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            //创建请求参数对象，转成json传给服务器
            ZhiFuPayRequest model = new ZhiFuPayRequest(appName+"-账号续费","账号续费","1c",money,"QUICK_MSECURITY_PAY");
            Gson gs =  new GsonBuilder().disableHtmlEscaping().create();
            String objStr = gs.toJson(model);
            String userId = SharedPreferencesUtil.getString(mContext,"userId");
            if(!TextUtils.isEmpty(userId)){
                RequestBody body = RequestBody.create(JSON, objStr);
                // Unlike the WeChat route, the user id is not in the query; only the item id and
                // orderFrom=Android are.
                String url = Urls.URL_PUT_CreateZFOrder + "?itemId="+target.getId()+"&orderFrom=Android";
                Request request =new Request.Builder().header("Authorization", "Bearer "+ MyApplication.getInstance().getAccessToken())
                        .url(url).post(body).build();
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        String json  = response.body().string();
                        ZhiFuPayOrderResult result = Convert.fromJson(json,ZhiFuPayOrderResult.class);
                        LogUtil.w("response  json  "+json);
                        // Proceeds only on status 200 with a data object; the trade number is
                        // stored before aliPay so that the handler's queryOrder can find it.
                        if(result!=null && result.getStatus()==200 &&result.getData()!=null){
                            SharedPreferencesUtil.putString(mContext,"tradeNo",result.getData().getTradeNo());
                            aliPay(result.getData().getOrder());
                        }
                    }
                });

            }
        }
    }

    /**
     * PayTask.payV2 blocks until the user finishes in Alipay, so it runs on a new thread. The
     * result map is handed back to mHandler as an SDK_PAY_FLAG message.
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WXPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtil.w("msp   "+result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Asks the server about the order under the saved trade number, and an empty number sends
     * nothing. Only status 200 with payStatus 1 counts as paid; it shows a toast and posts
     * PaySuccessEvent. The number is cleared after any reply that passes checkError and also on
     * error, so one saved number is queried at most once.
     */
    private void queryOrder() {
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        }else{
            String tradeNo = SharedPreferencesUtil.getString(mContext,"tradeNo");
            if(!TextUtils.isEmpty(tradeNo)){
                String url =Urls.URL_GET_QueryOrderById + "?idsn="+tradeNo;
                OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error =ConnectUtil.checkError(mContext,json,"请求失败");
                        if(!error){
                            QueryOrderResult info = Convert.fromJson(json,QueryOrderResult.class);
                            if(info!=null &&info.getStatus()==200 &&info.getData()!=null &&info.getData().getPayStatus()==1){
                                BetterToastUtil.showToast("支付成功");
                                EventBus.getDefault().post(new PaySuccessEvent("success"));
                            }
                            SharedPreferencesUtil.putString(mContext,"tradeNo","");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        SharedPreferencesUtil.putString(mContext,"tradeNo","");
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
