/*
 * Drives a paged reading screen hosted by TeachActivity. It loads one resource from the server and
 * fills a ViewPager with either plain text pages (showType 1) or pages of paragraphs with audio
 * (showType 2). On paragraph pages the reader can play the paragraphs, follow-read one of them
 * into a recording popup, or split one into word tags that open a dictionary lookup. Playback
 * alternates two Player objects: the one named by currentPlayer plays while MediaPrepare loads the
 * next paragraph's audio into the other, and each completion listener flips currentPlayer,
 * advances playIndex through resetPara, starts the other player and prepares again. The paragraphs
 * list, playIndex, startIndex, mode and allow are shared by these steps and are reset for each
 * page by initPlayDatas.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.lanvatia.cube.util.FileHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.application.Config;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.Player;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ThreadPoolProxyFactory;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UIHandler;
import com.mireto.common.view.LoadingHintView;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.student.activity.WordActivity;
import com.mireto.student.activity.WordJinActivity;
import com.mireto.student.adapter.DianduChildAdapter;
import com.mireto.student.adapter.DianduPagerAdapter;
import com.mireto.student.entity.DianDuEvent;
import com.mireto.student.entity.DianduPageEntity;
import com.mireto.student.entity.JinExchange;
import com.mireto.student.entity.JinSanFullModel;
import com.mireto.student.entity.ReadInfoModel;
import com.mireto.student.entity.ReadInfoP;
import com.mireto.student.entity.ReadInfoText;
import com.mireto.student.entity.RecordResult;
import com.mireto.student.view.FontSettingView;
import com.mireto.student.view.OnPageView;
import com.mireto.student.view.RecordPop;
import com.mireto.student.view.RecordResultPop;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.CustomPhoneStateListener;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.QueryWordResult;
import com.mireto.teacher.view.CustomOperateDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its inflated view in a field, so the setup in initView, including EventBus registration
 * and player creation, runs once per fragment instance.
 */
public class DianDuFragment extends Fragment {
    private ImageView imv_play,imv_back,imv_font;
    private LinearLayout ll_set,ll_close,ll_flow;
    private View view;
    private UIMyHandler handler;
    private FontSettingView pop;
    private RecordPop recordPop;
    private RecordResultPop resultPop;
    private OnPageView pagePop;
    private ViewPager viewPager;
    private LoadingHintView loading;
    private ReadInfoModel.TextModel textModel;
    private TextView tv_right;
    private TagFlowLayout mFlowLayout;
    private TagAdapter<String> mAdapter;
    /**
     * Play order. With 0, playback steps to the next paragraph. With 1, it also steps forward but
     * jumps back to startIndex when the next paragraph has hornStatus 1. Any other value makes
     * resetPara and MediaPrepare do nothing.
     */
    private int mode = 0 ;
    /**
     * Static, so these two players are shared by every instance of the class. initPlayer replaces
     * both each time a view is set up, and the call-state listener receives the objects present
     * when it is built.
     */
    private static Player firstPlayer,secondPlayer;
    /**
     * Paragraphs of the page on screen. checkAudio numbers them from 1, and playIndex and
     * startIndex use those numbers, so paragraphs.get(playIndex) is the paragraph after the one
     * playing.
     */
    private List<ReadInfoP> paragraphs = new ArrayList<>();
    /**
     * 1-based number of the paragraph being played or highlighted. Together with isFirstClick, a
     * value of 1 marks a fresh start. MediaPrepare passes it unchanged as the 0-based index of the
     * following paragraph.
     */
    private int playIndex = 1;
    /**
     * Which player, 1 or 2, plays now; the other one is being prepared. Each completion listener
     * flips it, and stopReading records the paused player so that PlayClick resumes the right one.
     */
    private int currentPlayer = 1;
    /**
     * 1-based number of the last played paragraph whose hornStatus is 1. In mode 1 playback
     * returns here, and it starts at 1.
     */
    private int startIndex = 1;
    /**
     * Page count reported by the server. The page popup opens only when it exceeds 1, and the
     * header label shows position/length.
     */
    private int length = 0;
    /**
     * Also the keep-going flag: completion listeners chain to the next paragraph only while it is
     * true. initCurrent sets it, and prepareMedia clears it when nothing is left to prepare.
     */
    private boolean allow = false;//控制播放图标
    private boolean isFirstClick = true;//第一次点击播放,播放第一个有声音的段落
    /**
     * True until the page popup's previous or next button is first used. That first use makes the
     * ViewPager focusable and focused, which arrowScroll needs.
     */
    private boolean isFirst = true;
    private TeachActivity act;
    private Context mContext;
    private DianduChildAdapter childAdapter;
    private DianduPagerAdapter reAdapter;
    /**
     * Each match is one character, so Chinese text is split into single-character tags.
     */
    private static final String REG = "[\\u4e00-\\u9fa5]";//中文的unicode编码范围 \\u4E00-\\u9FA5  汉字
    /**
     * Matches runs of ASCII letters and apostrophes, so a word like don't stays whole while
     * digits, spaces and punctuation separate words or drop out.
     */
    private static final String REG_En = "[a-zA-Z']+";
    /**
     * Paragraph chosen for follow reading; it is attached to the RecordResult before the result
     * popup shows it.
     */
    private ReadInfoP fllowPara;
    /**
     * Set from the server data: 1 means plain text pages without playback, 2 means paragraph pages
     * with audio. It stays 0 until dealDatas runs.
     */
    private int showType;
    /**
     * Held so that onDestroy can unregister the same listener instance from TelephonyManager.
     */
    private CustomPhoneStateListener customPhoneStateListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the fragment must be attached to a TeachActivity, and any other host
        // throws ClassCastException here. The activity supplies the resource id, title, text size
        // and background mode used throughout.
        act = (TeachActivity)getActivity();
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup happen only once. Later requests return the same view with its
        // listeners, players and loaded data, which keeps the single EventBus registration paired
        // with the single unregister in onDestroy.
        if(view == null){
            view = inflater.inflate(R.layout.edu_f_dian_du,container,false);
            FileHelper.extractProvisionOnce(mContext, Config.provisionFilename);
            initView();
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(DianDuEvent event) {
        // Only paragraph pages reload play data, and a page number of 0 is ignored. Page numbers
        // in the event are 1-based, so with the pager on item 2 only pageNo 3 reloads the visible
        // page.
        if(event.getPageNo() != 0 && showType == 2){
            int position = viewPager.getCurrentItem();
            if(event.getPageNo() == position + 1){
                initPlayDatas(position);
            }
        }
    }

    private void initView(){
        LinearLayout ll_header = (LinearLayout) view.findViewById(R.id.edu_f_diandu_top);
        StatusBarUtil.setPaddingSmart(mContext,ll_header);
        imv_play = (ImageView) view.findViewById(R.id.edu_f_dian_filter);//播放
        imv_back = (ImageView)view.findViewById(R.id.edu_v_headview_back);//点读返回
        tv_right = (TextView)view.findViewById(R.id.edu_v_headview_right);//右上角文本
        imv_font = (ImageView) view.findViewById(R.id.edu_f_font_set);//点读字体
        loading = (LoadingHintView)view.findViewById(R.id.edu_f_diandu_loading);
        ll_set = (LinearLayout)view.findViewById(R.id.edu_f_diandu_set);
        // Hidden until dealDatas shows it, so the header controls stay out of sight until data
        // arrives.
        ll_set.setVisibility(View.GONE);
        // Runs the delayed player start and posts the result popup. onDestroy removes everything
        // still queued on it.
        handler = new UIMyHandler(act);
        viewPager = (ViewPager)view.findViewById(R.id.edu_f_diandu_viewpager);
        reAdapter = new DianduPagerAdapter(act);
        viewPager.setAdapter(reAdapter);
        ll_flow = (LinearLayout)view.findViewById(R.id.edu_f_diandu_flowlayout);
        mFlowLayout = (TagFlowLayout)view.findViewById(R.id.id_flowlayout);
        ll_close = (LinearLayout)view.findViewById(R.id.edu_f_diandu_ll_close);
        pop = new FontSettingView(act , act.getDefaultSize());
        pagePop = new OnPageView(act);
        recordPop = new RecordPop(act);
        resultPop = new RecordResultPop(act);
        // Paired with the unregister in onDestroy. Events arrive on the main thread in
        // onRefreshEvent.
        EventBus.getDefault().register(this);
        // Players are created before registerPhoneStateListener, which captures references to
        // them, and before any paragraph can be played.
        initPlayer();//初始化
        // Starts the asynchronous page request. Everything that depends on showType, paragraphs or
        // length is filled in later by dealDatas.
        initDatas();
        setClick();
        changePage();
        registerPhoneStateListener();//电话监听
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        imv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pure text pages have no playback. For other pages allow is flipped first, so
                // PlayClick sees the new wish: true to play, false to pause.
                if(showType != 1){
                    allow = !allow;
                    PlayClick();
                }
            }
        });

        imv_font.setOnClickListener(new View.OnClickListener() {//打开更多信息
            @Override
            public void onClick(View v) {
                // The share target is set only when the activity has a resource id. ll_set is
                // hidden while the popup is open, and the dismiss listener brings it back.
                if(!TextUtils.isEmpty(act.getResId())){
                    ShareEntity shareEntity = new ShareEntity("read",act.getFileTitle(),act.getResId());
                    pop.setTarget(shareEntity);
                }
                ll_set.setVisibility(View.GONE);
                // Hands the popup the current playing state.
                pop.setPlayAllow(allow);
                pop.showAtLocation(view);
            }
        });

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity after the popup closes and shows ll_set again.
                WindowManager.LayoutParams lp = act.getWindow().getAttributes();
                lp.alpha = 1.0f;
                act.getWindow().setAttributes(lp);
                ll_set.setVisibility(View.VISIBLE);
            }
        });

        pop.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // The popup reports the new size as an Integer, which is stored on the activity.
                // Paragraph pages then refresh the child list, while plain text pages pass the
                // size to the pager adapter.
                if(o instanceof  Integer){
                    int DefaultSize = Integer.valueOf(o.toString());
                    act.setDefaultSize(DefaultSize);
                    if(showType == 2 && childAdapter != null){
                        childAdapter.notifyDataSetChanged();
                    }else if(showType == 1){
                        reAdapter.setDefaultSize(DefaultSize);
                    }
                }
            }
        });

        pop.setCallbackMode(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Background mode. Mode 1 switches the pager to the night colour and white icons.
                // Mode 2 restores the day icons and reapplies the text model's background. The
                // play icon follows allow: pause while playing, play otherwise.
                if(o instanceof  Integer){
                    int backMode = Integer.valueOf(o.toString());
                    act.setBackMode(backMode);
                    if(showType == 2 && childAdapter != null){
                        childAdapter.notifyDataSetChanged();
                    }else if(showType == 1){
                        reAdapter.setBackMode(backMode);
                    }
                    if(backMode == 1){
                        viewPager.setBackgroundColor(ContextCompat.getColor(mContext, R.color.pop_night));
                        ll_set.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.edu_rectangle_night));//图标
                        if(!allow){
                            imv_play.setImageResource(R.mipmap.edu_play_white);
                        }else{
                            imv_play.setImageResource(R.mipmap.edu_pause_white);
                        }

                        imv_font.setImageResource(R.mipmap.edu_btn_right_white);
                    }else if(backMode == 2){
                        // setBackGround reads textModel, so it is skipped before data has loaded;
                        // the icon updates below still run.
                        if(textModel != null)
                            setBackGround();
                        ll_set.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.edu_rectangle_day));//图标
                        if(!allow){
                            imv_play.setImageResource(R.mipmap.edu_play);
                        }else{
                            imv_play.setImageResource(R.mipmap.edu_pause);
                        }
                        imv_font.setImageResource(R.mipmap.edu_btn_right);
                    }
                }
            }
        });



        pop.setPlayModeCallback(new TextCallBackListener() {//播放模式改变
            @Override
            public void onSuccess(Object o) {
                if(o instanceof  Integer){
                    // The new order takes effect from the next paragraph on: MediaPrepare reloads
                    // the idle player with the paragraph the new mode would pick.
                    mode = (int)o;
                    MediaPrepare();
                }
            }
        });

        pop.setPlayAllowCallback(new TextCallBackListener() {//pop内播放回调设置
            @Override
            public void onSuccess(Object o) {
                if(o instanceof Boolean){
                    // Unlike the play button, the popup sends the target state, so allow is set
                    // rather than flipped before PlayClick acts on it.
                    allow = (boolean)o;
                    PlayClick();
                }
            }
        });

        recordPop.setDismissCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // A finished recording arrives as a RecordResult. It is tagged with fllowPara and
                // handed to the result popup.
                if(o instanceof RecordResult){
                    RecordResult result = (RecordResult)o;
                    result.setPara(fllowPara);
                    resultPop.setDatas(result);
                    // Posted so the result popup opens on a later pass of the main loop, after the
                    // recording popup's own dismiss handling has returned.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultPop.showAtLocation(act.getWindow().getDecorView());
                        }
                    });

                }
            }
        });

        resultPop.setDismissCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Brings back the header controls that the follow-read flow hid, and redraws the
                // paragraph list.
                ll_set.setVisibility(View.VISIBLE);
                if(childAdapter != null)
                    childAdapter.notifyDataSetChanged();
            }
        });

        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_flow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 翻页
     */
    private void changePage() {

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single page there is nothing to navigate, so the popup opens only for
                // more than one page. It receives the 1-based current page.
                if(length > 1){
                    int position = viewPager.getCurrentItem() + 1;
                    pagePop.setDatas(position,length);
                    pagePop.showAsDropDown(tv_right);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Plain text pages only need the label. Paragraph pages reload paragraphs,
                // callbacks and playback state, and initPlayDatas also updates the label.
                if(showType == 1){
                    tv_right.setText((position + 1) + "/" + length);
                }else if(showType == 2){
                    initPlayDatas(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pagePop.setLastCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                // arrowScroll moves pages only when the ViewPager can hold focus, so focus is
                // requested the first time either button is used.
                if(isFirst){
                    viewPager.setFocusable(true);
                    viewPager.setFocusableInTouchMode(true);
                    viewPager.requestFocus();
                }
                isFirst = false;
                // Moves one page back. On paragraph pages the page change also triggers
                // initPlayDatas through onPageSelected.
                viewPager.arrowScroll(View.FOCUS_LEFT);
                // The label and popup are refreshed with whatever 1-based page the pager is on
                // after the move.
                int position = viewPager.getCurrentItem() + 1;
                tv_right.setText(position + "/" + length);
                pagePop.setDatas(position,length);
            }
        });

        pagePop.setNextCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                if(isFirst){
                    viewPager.setFocusable(true);
                    viewPager.setFocusableInTouchMode(true);
                    viewPager.requestFocus();
                }
                isFirst = false;
                viewPager.arrowScroll(View.FOCUS_RIGHT);
                int position = viewPager.getCurrentItem() + 1;
                tv_right.setText(position + "/" + length);
                pagePop.setDatas(position,length);
            }
        });

        pagePop.setCallBackListener(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if(o instanceof Integer){
                    int index = Integer.parseInt(o.toString());
                    // The popup sends a 1-based page number and the pager index is 0-based.
                    // Picking page 3 while on item 1 (page 2) calls setCurrentItem(2), and picking
                    // the current page does nothing.
                    int currentIndex = viewPager.getCurrentItem() + 1;
                    if(currentIndex != index){
                        viewPager.setCurrentItem(index - 1);
                    }
                }
            }
        });
    }

    /**
     * 设置段落列表的回调
     */
    private void childVoiceClick() {
        // Wires the callbacks into the current child adapter, so it must run again each time
        // childAdapter is replaced, as initPlayDatas and dealDatas do. With no adapter nothing is
        // wired.
        if(childAdapter != null){
            // Tapping a paragraph's audio control stops any playback and plays that paragraph from
            // its own position.
            childAdapter.setVoiceCallBack(new TextCallBackListener() {
                @Override
                public void onSuccess(Object o) {
                    if(o instanceof ReadInfoP){
                        ReadInfoP para = (ReadInfoP)o;
                        voiceClick(para);
                    }
                }
            });

            // Stops playback. allow is cleared first so that a player finishing afterwards does
            // not chain to the next paragraph.
            childAdapter.setYiCallBack(new PopCallBack() {
                @Override
                public void onSuccess() {
                    allow = false;
                    stopReading();
                }
            });

            // Cancels any recording in progress and clears follow-reading marks.
            childAdapter.setWordCallBack(new PopCallBack() {
                @Override
                public void onSuccess() {
                    recordPop.cancleAll();
                    if(childAdapter != null){
                        childAdapter.initFllowReading();
                    }
                }
            });

            childAdapter.setFllowCallBack(new TextCallBackListener() {
                @Override
                public void onSuccess(Object o) {
                    // Nothing happens until audio recording permission is granted. Request code
                    // 2015 identifies the request made through the permission helper.
                    if (PermissionUtil.requestRecordAudioPermissions(act,2015)) {
                        if (o instanceof  ReadInfoP) {
                            allow = false;
                            // If playback has already started, PlayClick with allow false pauses
                            // it through stopReading. Before the first play there is nothing to
                            // pause.
                            if (!isFirstClick) {
                                PlayClick();
                            }
                            // Resets to a fresh start, so the next press of play begins again at
                            // the first paragraph with audio.
                            playIndex = 1;
                            isFirstClick = true;
                            fllowPara = (ReadInfoP) o;
                            if (childAdapter != null) {
                                childAdapter.setFllowReading(fllowPara);
                            }

                            try {
                                recordPop.setLl_set(ll_set);

                                // Only the first text of the paragraph goes to the recording
                                // popup. A paragraph with no texts throws here; the exception is
                                // caught and printed, so the popup does not open and ll_set stays
                                // visible.
                                recordPop.setDatas(fllowPara.getTexts().get(0).getText());
                                recordPop.showAtLocation(act.getWindow().getDecorView());
                                ll_set.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            childAdapter.setChaiCallBack(new TextCallBackListener() {
                @Override
                public void onSuccess(Object o) {
                    if(o instanceof ReadInfoP){
                        ReadInfoP para = (ReadInfoP)o;

                        // The paragraph's text pieces are concatenated before splitting, so a word
                        // broken across two pieces, such as "hel" and "lo", becomes one tag.
                        String allStr = "";
                        for(ReadInfoText text:para.getTexts()){
                            allStr += text.getText();
                        }
                        List<String> mVals;
                        if(TextUtils.equals(para.getLanguage(),"ch")){
                            mVals =  filterWord(allStr,0);
                        }else{
                            mVals =  filterWord(allStr,1);
                        }

                        initFlowLayout(mVals,para.getLanguage());
                    }
                }
            });
        }
    }

    private void initFlowLayout(final List<String> mVals, final String language){
        // Shows the tag panel and builds a new adapter each time, so the tags of a previously
        // split paragraph are replaced. ll_close hides the panel again.
        ll_flow.setVisibility(View.VISIBLE);
        mAdapter = new TagAdapter<String>(mVals) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.edu_i_tv,
                        mFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        mFlowLayout.setAdapter(mAdapter);

        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (view instanceof TagView) {
                    TagView tv = (TagView) view;
                    // The lookup runs only when the tapped tag is in the checked state at this
                    // point. The click is always reported as handled.
                    if (tv.isChecked()) {
                        getQueryWay(mVals.get(position),language,view);
                    }
                }
                return true;
            }
        });
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {

            }
        });
    }

    /**
     * 查询查词方式
     */
    private void getQueryWay(final String wordName, final String language, final View view) {
        // Without a network connection only a toast is shown.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            // The server names languages in full: "ch" maps to chinese and anything else to
            // english. The same value is passed on to getWordDesc.
            String lang;
            if(TextUtils.equals(language,"ch")){
                lang = "chinese";
            }else{
                lang = "english";
            }
            String url = Urls.URL_GET_GetQueryWay + "?wordName=" + wordName + "&lang=" + lang
                    + "&platform=mobile";
            OkGo.<String>get(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            boolean error = ConnectUtil.checkError(mContext, json, false);
                            if(!error){
                                try{
                                    List<String> newList = new ArrayList<>();
                                    // The body is read as a JSON array of query ways, each a
                                    // string.
                                    JSONArray jsonArray = new JSONArray(json);
                                    for(int i = 0; i < jsonArray.length(); i++){
                                        String child = jsonArray.getString(i);
                                        newList.add(child);
                                    }
                                    // Exactly one way is used directly. Any other count, including
                                    // zero, opens a dialog anchored at the clicked tag; the way
                                    // the reader picks there goes to getWordDesc.
                                    if(newList.size() == 1){
                                        getWordDesc(wordName,lang,newList.get(0));
                                    }else{
                                        CustomOperateDialog codDialog = (CustomOperateDialog) new CustomOperateDialog(mContext).setClickedView(view);
                                        codDialog.setDatas(newList);
                                        codDialog.setCallback(new TextCallBackListener() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                if(o instanceof String){
                                                    String way = o.toString();
                                                    getWordDesc(wordName,lang,way);
                                                }
                                            }
                                        });
                                        codDialog.show();
                                    }
                                }catch (JSONException e){
                                    // A body that is not a JSON array is only logged, and nothing
                                    // is shown to the reader.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 查询词语释义
     */
    private void getWordDesc(final String wordName, String lang,String way){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            // The word is lowercased before the lookup, which changes only Latin letters.
            String url = Urls.URL_GET_GetWordByQuery + "?wordName=" + wordName.toLowerCase()+ "&lang=" + lang
                    + "&queryWay=" + way;
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            boolean error = ConnectUtil.checkError(mContext, json, false);
                            if(!error){
                                QueryWordResult result = Convert.fromJson(json,QueryWordResult.class);
                                // The result type decides where the answer goes: "url" opens
                                // WordActivity with the page address, "json" fetches structured
                                // data through getJinSanJson, and "flash" or any other type is
                                // ignored.
                                if(TextUtils.equals(result.getType(),"url")){
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, WordActivity.class);
                                    intent.putExtra("url", result.getUrl());
                                    // FLAG_ACTIVITY_NEW_TASK means the start does not depend on
                                    // mContext being an Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                }else if(TextUtils.equals(result.getType(),"json")){
                                    getJinSanJson(result.getUrl());
                                }else if(TextUtils.equals(result.getType(),"flash")){

                                }
                            }
                        }
                    });
        }
    }

    private void getJinSanJson(final String url) {
        // Fetches the address returned by the word query. When the body parses into a
        // JinSanFullModel, WordJinActivity opens with it.
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if(!error){
                    JinSanFullModel info = Convert.fromJson(json,JinSanFullModel.class);
                    if(info != null){
                        Intent intent = new Intent(mContext,WordJinActivity.class);
                        intent.putExtra("JinSanFullModel",info);
                        try {
                            // The exchange forms are read again from the raw JSON. getWordBian
                            // turns each one from JSON array text into a comma list.
                            JSONObject object = new JSONObject(json);
                            JSONObject exchangeObject = object.getJSONObject("exchange");
                            String word_pl = exchangeObject.optString("word_pl");
                            word_pl = getWordBian(word_pl);
                            String word_past = exchangeObject.optString("word_past");
                            word_past = getWordBian(word_past);
                            String word_done = exchangeObject.optString("word_done");
                            word_done = getWordBian(word_done);
                            String word_ing = exchangeObject.optString("word_ing");
                            word_ing = getWordBian(word_ing);
                            String word_third = exchangeObject.optString("word_third");
                            word_third = getWordBian(word_third);
                            String word_er = exchangeObject.optString("word_er");
                            word_er = getWordBian(word_er);
                            String word_est = exchangeObject.optString("word_est");
                            word_est = getWordBian(word_est);

                            // The JinExchange extra is added only when at least one form is
                            // non-empty, so words without forms reach WordJinActivity with no
                            // exchange extra.
                            if(!TextUtils.isEmpty(word_pl) || !TextUtils.isEmpty(word_past) || !TextUtils.isEmpty(word_done)
                                    || !TextUtils.isEmpty(word_ing) || !TextUtils.isEmpty(word_third) || !TextUtils.isEmpty(word_er)
                                    || !TextUtils.isEmpty(word_est)){
                                JinExchange exchange = new JinExchange(word_pl,word_past,word_done,word_ing,
                                        word_third,word_er,word_est);
                                intent.putExtra("exchange",exchange);
                            }
                        }catch (Exception e){
                            // A missing or malformed exchange object is only logged. The activity
                            // still opens with the full model but without an exchange extra.
                            e.printStackTrace();
                        }

                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }


    /**
     * Turns JSON array text into a comma-separated string, so ["went","gone"] becomes went,gone.
     * Empty values and values without '[' give an empty string, and a malformed array throws
     * JSONException to the caller.
     */
    private String getWordBian(String value) throws JSONException {
        String joined = "";
        if(!TextUtils.isEmpty(value) && value.contains("[")){
            JSONArray array = new JSONArray(value);
            for(int i = 0; i < array.length(); i++){
                joined += array.get(i) + ",";
            }
            // Drops the trailing comma left by the loop. An empty array leaves joined empty, and
            // this step is skipped.
            if(!TextUtils.isEmpty(joined)){
                joined = joined.substring(0,joined.length() - 1);
            }
        }
        return joined;
    }

    /**
     * 提取字符串中的汉字或英文单词
     */
    private List<String> filterWord(String sStr,int statu){
        List<String> mVals = new ArrayList<>();
        Matcher m;
        // statu 0 selects the Chinese character pattern and any other value the English word
        // pattern. Matches come back in text order, and duplicates are kept.
        if(statu == 0){
            Pattern pat = Pattern.compile(REG);//利用Pattern来匹配中文
             m = pat.matcher(sStr);
        }else{
            Pattern pat = Pattern.compile(REG_En);
            m = pat.matcher(sStr);
        }

        while (m.find()) {
            String text = m.group();
            mVals.add(text);
        }

        return mVals;
    }

    /**
     * 判断是否为音频，设置隐藏
     */
    private void checkAudio() {
        // Numbers the paragraphs 1, 2, 3 in list order; initCurrent later copies these numbers
        // into playIndex. The play button shows only if at least one paragraph has an audio path;
        // otherwise it is hidden and setPure(true) is called on the settings popup.
        boolean hasAudio = false;
        int i = 1;
        for (ReadInfoP para : paragraphs) {
            para.setIndex(i);
            if (!TextUtils.isEmpty(para.getFullPath())) {
                hasAudio = true;
            }
            i++;
        }
        if (hasAudio) {
            imv_play.setVisibility(View.VISIBLE);
            pop.setPure(false);
        } else {
            imv_play.setVisibility(View.INVISIBLE);
            pop.setPure(true);
        }
    }

    /**
     * 初始化播放器，播放结束
     */
    private void initPlayer() {
        // Creates fresh players each time. Each completion listener hands playback to the other
        // player, which MediaPrepare has been loading in the background.
        firstPlayer = new Player();
        secondPlayer = new Player();
        firstPlayer.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try{
                    // The second player becomes current first, so MediaPrepare below loads the
                    // next audio into the first player, which has just finished.
                    currentPlayer = 2;
                    if(allow){
                        if(secondPlayer != null){
                            // Trace with three paragraphs that have audio. Paragraph 1 plays on
                            // player 1 while player 2 loads paragraph 2. When it ends, resetPara
                            // moves playIndex to 2, player 2 plays, and player 1 loads paragraph
                            // 3. Once paragraph 3 starts, prepareMedia has nothing left and clears
                            // allow, so the next completion only resets the icon.
                            if (playIndex > paragraphs.size()) {
                                imv_play.setImageResource(R.mipmap.edu_play);
                            } else {
                                resetPara();
                                // If the other player has not finished preparing, its start is
                                // delayed by 1000 ms on the handler. onDestroy removes this
                                // pending start.
                                if(!secondPlayer.isReady){
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            secondPlayer.play();
                                        }
                                    },1000);
                                }else{
                                    secondPlayer.play();
                                }
                                // Prepares the audio that follows the new current paragraph into
                                // the player that just finished.
                                MediaPrepare();
                            }
                        }
                    }else{
                        imv_play.setImageResource(R.mipmap.edu_play);
                    }

                }catch (Exception e){
                    // Any failure while switching players is only logged.
                    e.printStackTrace();
                }
            }
        });
        // Mirror of the first listener with the roles swapped: the first player becomes current
        // and plays next.
        secondPlayer.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try{
                    currentPlayer = 1;
                    if(allow){
                        if(firstPlayer != null){
                            if (playIndex > paragraphs.size()) {
                                imv_play.setImageResource(R.mipmap.edu_play);
                            } else {
                                resetPara();
                                if(!firstPlayer.isReady){
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            firstPlayer.play();
                                        }
                                    },1000);
                                }else{
                                    firstPlayer.play();
                                }
                                MediaPrepare();
                            }
                        }
                    }else{
                        imv_play.setImageResource(R.mipmap.edu_play);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置播放次序
     */
    private void resetPara() {
        // Advances playIndex to the next paragraph to play and highlights it. It moves only while
        // playIndex is below the paragraph count, so at the last paragraph nothing changes.
        if(mode == 0){
            if(playIndex < paragraphs.size()){//默认连续播放
                playIndex += 1;
                ReadInfoP para = paragraphs.get(playIndex - 1);
                initCurrent(para);
            }
        }else if(mode == 1 ){//有重复播放
            if(playIndex < paragraphs.size()) {
                // Because playIndex is 1-based, get(playIndex) is the paragraph after the current
                // one.
                ReadInfoP nextPara = paragraphs.get(playIndex);
                if(nextPara.getHornStatus() == 0){
                    playIndex += 1;
                    ReadInfoP para = paragraphs.get(playIndex - 1);
                    initCurrent(para);
                }else if(nextPara.getHornStatus() == 1){
                    // A next paragraph with hornStatus 1 ends the repeat section. With startIndex
                    // 2, paragraph 3 playing and paragraph 4 marked, playback returns to paragraph
                    // 2. Other hornStatus values leave playIndex unchanged.
                    playIndex = startIndex;
                    ReadInfoP para = paragraphs.get(playIndex - 1);
                    initCurrent(para);
                }
            }
        }
    }

    /**
     * 媒体准备
     */
    private void prepareMedia(final Player player, final int index) {
        // Nothing is prepared for a negative index or an empty paragraph list. Here index is
        // 0-based and usually names the paragraph after playIndex.
        if(index < 0 || paragraphs == null || paragraphs.isEmpty()){
        }else{
            if (index < paragraphs.size()) {
                // The worker reads a copy: a page change clears and refills paragraphs meanwhile.
                final List<ReadInfoP> list = new ArrayList<>(paragraphs);
                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a pool thread. The target player is stopped, then loaded with
                        // the first paragraph from index onward that has an audio path, so
                        // paragraphs without audio are skipped. If none remains, the player stays
                        // stopped.
                        player.stop();
                        for(int i = index ;i < list.size(); i++){
                            if(!TextUtils.isEmpty(list.get(i).getFullPath())){
                                String url = list.get(i).getFullPath();
                                player.playUrlPrepare(url);
                                break;
                            }
                        }
                    }
                });
            }else{
                // Past the end there is nothing more to queue, so clearing allow ends the
                // completion chain after the current paragraph.
                allow = false;
            }
        }
    }

    /**
     * 播放点击事件
     */
    private void PlayClick() {
        // Handles both play and pause for paragraph pages, using the current value of allow; pure
        // text pages are ignored.
        if(showType != 1){
            // With no paragraphs yet, the visible page's data is loaded first. That also sets
            // allow to false and isFirstClick to true, so the first-play branch below runs.
            if(paragraphs == null || paragraphs.isEmpty()){
                int position = viewPager.getCurrentItem();
                initPlayDatas(position);
            }
            // First play on a page: the first paragraph with an audio path is played through
            // voiceClick, which sets allow and the pause icon. If no paragraph has audio nothing
            // plays, yet isFirstClick still becomes false.
            if (playIndex == 1 && isFirstClick) {
                for (ReadInfoP para : paragraphs) {
                    if (!TextUtils.isEmpty(para.getFullPath())) {
                        voiceClick(para);
                        break;
                    }
                }
                isFirstClick = false;
                return;
            }
            if (allow) {//是播放
                if(act.getBackMode() == 1){
                    imv_play.setImageResource(R.mipmap.edu_pause_white);
                }else if(act.getBackMode() == 2){
                    imv_play.setImageResource(R.mipmap.edu_pause);
                }

                // When the current paragraph is the last one, play restarts from paragraph 1
                // rather than resuming. If that paragraph has no audio, currentRead plays nothing.
                if (playIndex >= paragraphs.size()) {
                    playIndex = 1;
                    ReadInfoP para = paragraphs.get(0);
                    voiceClick(para);
                } else {
                    // Otherwise the player that stopReading paused is resumed.
                    if (currentPlayer == 1) {
                        firstPlayer.play();
                    } else if (currentPlayer == 2) {
                        secondPlayer.play();
                    }
                }
            } else {//暂停
                stopReading();
            }
        }
    }

    /**
     * 初始化当前页的播放数据
     */
    private void initPlayDatas(int position) {
        // Resets playback for the page at position. paragraphs is refilled in place from that
        // page's child adapter, playing and follow-read flags are cleared, indices are renumbered
        // and callbacks rewired, then any playback is paused and any recording is cancelled.
        playIndex = 1;
        childAdapter = reAdapter.getChildAdapter(position);
        paragraphs.clear();
        paragraphs.addAll(childAdapter.getmDatas());
        for(ReadInfoP para:paragraphs){
            para.setPlaying(false);
            para.setFllowRead(false);
        }

        checkAudio();
        childVoiceClick();
        childAdapter.notifyDataSetChanged();
        // allow is cleared before stopReading, so a player finishing later does not continue on
        // the new page.
        allow = false;
        isFirstClick = true;
        stopReading();
        if(recordPop != null)
            recordPop.cancleAll();
        // The label is written only once the page count is known.
        if(length > 0){
            tv_right.setText((position + 1) + "/" + length);
        }
    }

    /**
     * 暂停当前播放
     */
    private void stopReading() {
        // Resets the play icon for the background mode. It pauses whichever single player is
        // running and records it in currentPlayer so that PlayClick resumes it; when both or
        // neither are running, nothing is paused.
        if(act.getBackMode() == 1){
            imv_play.setImageResource(R.mipmap.edu_play_white);
        }else if(act.getBackMode() == 2){
            imv_play.setImageResource(R.mipmap.edu_play);
        }
        if(firstPlayer.isRunning() && !secondPlayer.isRunning()){
            firstPlayer.pause();
            currentPlayer = 1;
        }else if(secondPlayer.isRunning() && !firstPlayer.isRunning()){
            secondPlayer.pause();
            currentPlayer = 2;
        }
    }

    /**
     * Plays one paragraph from scratch. Recording is cancelled, follow-reading marks are cleared
     * and any running player is stopped, then currentRead loads the paragraph into the player
     * named by currentPlayer.
     */
    public void voiceClick(ReadInfoP para) {
        recordPop.cancleAll();
        if(childAdapter != null)
            childAdapter.initFllowReading();
        if (firstPlayer.isRunning()) {
            firstPlayer.stop();
        }
        if (secondPlayer.isRunning()) {
            secondPlayer.stop();
        }
        currentRead(para);
    }

    /**
     * 当前播放
     */
    private void currentRead(ReadInfoP para) {
        // Paragraphs without an audio path are ignored entirely.
        if (!TextUtils.isEmpty(para.getFullPath())) {
            // initCurrent runs first because it sets playIndex, which MediaPrepare uses to choose
            // the paragraph to preload.
            initCurrent(para);
            String voiceUrl = para.getFullPath();
            bofangVoice(voiceUrl);
            MediaPrepare();
        }
    }

    /**
     * 播放Para选中初始
     */
    private void initCurrent(ReadInfoP para) {
        // playIndex takes the 1-based index that checkAudio stamped on each paragraph, so that
        // method must run before any paragraph is played.
        playIndex = para.getIndex();
        if(act.getBackMode() == 1){
            imv_play.setImageResource(R.mipmap.edu_pause_white);
        }else if(act.getBackMode() == 2){
            imv_play.setImageResource(R.mipmap.edu_pause);
        }
        // Marks playback as wanted. prepareMedia may clear it again when nothing follows this
        // paragraph.
        allow = true;
        // A paragraph with hornStatus 1 becomes the return point for repeat mode.
        if (para.getHornStatus() == 1) {
            startIndex = para.getIndex();
        }
        if (childAdapter != null) {
            childAdapter.setReading(para);
        }
        // Keeps the highlighted paragraph on screen. The pager adapter first updates its visible
        // range for this page's list. playIndex is then compared with the first and last visible
        // positions, and the list scrolls to item playIndex - 1 when it is at or past the last one
        // or before the first. For example, playIndex 8 with last visible position 7 scrolls to
        // item 7.
        int position = viewPager.getCurrentItem();
        RecyclerView recyclerView = reAdapter.getChildRecyclerView(position);
        if(recyclerView != null){
            reAdapter.initVisiblePosition(recyclerView);
            if(playIndex >= reAdapter.getLastItemPosition()){
                recyclerView.smoothScrollToPosition(playIndex - 1);
            }else if(playIndex < reAdapter.getFirstItemPosition()){
                // A playIndex below 1 scrolls to the top instead of to a negative position.
                if(playIndex >= 1){
                    recyclerView.smoothScrollToPosition(playIndex - 1);
                }else{
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        }
    }

    /**
     * 播放音频
     */
    private void bofangVoice(final String url) {
        // Loading runs on a pool thread, and the player is chosen from currentPlayer when the task
        // runs.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                if (currentPlayer == 1) {
                    firstPlayer.playUrlAsync(url);
                } else if (currentPlayer == 2) {
                    secondPlayer.playUrlAsync(url);
                }
            }
        });
    }

    /**
     * Preloads the paragraph that will play next into the idle player, the one not named by
     * currentPlayer, using the same rule as resetPara. As a 0-based index, the 1-based playIndex
     * points at the next paragraph: with playIndex 2 in mode 0, the scan starts at the third
     * paragraph.
     */
    private void MediaPrepare() {
        if (currentPlayer == 1) {
            if (mode == 0) {
                prepareMedia(secondPlayer, playIndex);
            } else if (mode == 1) {
                // In mode 1, once playIndex reaches the last paragraph nothing is prepared and
                // allow keeps its value.
                if(playIndex < paragraphs.size()) {
                    ReadInfoP nextPara = paragraphs.get(playIndex);
                    if (nextPara.getHornStatus() == 0) {
                        prepareMedia(secondPlayer, playIndex);
                    } else if (nextPara.getHornStatus() == 1) {
                        // A marked next paragraph means playback will return to startIndex, so the
                        // idle player loads that paragraph, converted to a 0-based index.
                        prepareMedia(secondPlayer, startIndex - 1);
                    }
                }
            }
        } else if (currentPlayer == 2) {
            if (mode == 0) {
                prepareMedia(firstPlayer, playIndex);
            } else if (mode == 1) {
                if(playIndex < paragraphs.size()) {
                    ReadInfoP nextPara = paragraphs.get(playIndex);
                    if (nextPara.getHornStatus() == 0) {
                        prepareMedia(firstPlayer, playIndex);
                    } else if (nextPara.getHornStatus() == 1) {
                        prepareMedia(firstPlayer, startIndex - 1);
                    }
                }
            }
        }
    }

    /**
     * Fetches the whole resource in one request: page 1 with page size 1000, for the activity's
     * resource id and the stored userId.
     */
    private void initDatas() {
        // Without a network connection only a toast is shown; ll_set stays hidden and no page is
        // built.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            loading.show();
            String url = Urls.URL_GET_ReadDetailInfoPage + "?resourceId=" + act.getResId()
                    + "&userId=" + SharedPreferencesUtil.getString(mContext,"userId")
                    + "&pageNo=1&pageSize=1000&html=y";
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext, json,"");
                    // On a server error, or a body that does not convert, the spinner is closed
                    // and the screen stays empty.
                    if (error) {
                        loading.cancle();
                    } else {
                        ReadInfoModel data = Convert.fromJson(json,ReadInfoModel.class);
                        if (data != null) {
                            dealDatas(data);
                        }
                        loading.cancle();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    loading.cancle();
                }
            });
        }
    }

    private void dealDatas(ReadInfoModel data) {
        ll_set.setVisibility(View.VISIBLE);
        // showType decides the page kind. Any value other than 1 or 2 builds no pages, but the
        // background and the visit record below are still applied.
        showType = data.getShowType();
        textModel = data.getText();
        if(showType == 1){
            imv_play.setVisibility(View.INVISIBLE);
            pop.setPure(true);
            if(textModel != null && textModel.getTextPage() != null){
                length = textModel.getTextPage().getLength();
                if(length > 0){
                    List<DianduPageEntity> list = new ArrayList<>();
                    // One entity per page, so the pager shows length pages.
                    for(int i =0 ; i < length; i++){
                        list.add(new DianduPageEntity("pureText",24,2));
                    }
                    reAdapter.setDatas(list);
                    tv_right.setText("1/" + length);
                }
            }
        }else if(showType == 2){
            PageModel<List<ReadInfoP>> pageModel = data.getSoundPage();
            if(pageModel != null){
                length = pageModel.getLength();
                if(length > 0){
                    List<DianduPageEntity> list = new ArrayList<>();
                    for(int i =0 ; i < length; i++){
                        list.add(new DianduPageEntity("boxue",24,2));
                    }
                    reAdapter.setDatas(list);
                    tv_right.setText("1/" + length);
                }
                // paragraphs now refers to the list from the page model, or to a new empty list
                // when there is none. checkAudio then numbers it and sets the play button.
                paragraphs =  pageModel.getList() != null ? pageModel.getList() : new ArrayList<ReadInfoP>();
                checkAudio();
            }else{
                pop.setPure(true);
            }
            // The first page's child adapter receives the callbacks, even when there is no page
            // model.
            childAdapter = reAdapter.getChildAdapter(0);
            childVoiceClick();
        }

        if(textModel != null){
            setBackGround();
        }

        // Records a read event for the resource when it has an id.
        if(!TextUtils.isEmpty(act.getResId())){
            PointUtils.recordPoint(mContext,"u","read",act.getResId());
        }
    }

    private void setBackGround() {
        // Background order: the server image when one is named, otherwise bgColor, otherwise
        // white. Callers ensure that textModel is not null.
        if(TextUtils.isEmpty(textModel.getBgImage())){
            if(!TextUtils.isEmpty(textModel.getBgColor())){
                viewPager.setBackgroundColor(Color.parseColor(textModel.getBgColor()));
            }else{
                viewPager.setBackgroundColor(Color.WHITE);
            }
        }else{
            String url = Urls.URL_GET_ReadBgImage + textModel.getBgImage();
            // The image address is the read-background base URL plus the image name. On failure
            // the colour fallback is applied. Both methods return false, so Glide carries on: on
            // success the drawable is set by the listener and again by the target.
            Glide.with(mContext).load(url).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    if(!TextUtils.isEmpty(textModel.getBgColor())){
                        viewPager.setBackgroundColor(Color.parseColor(textModel.getBgColor()));
                    }else{
                        viewPager.setBackgroundColor(Color.WHITE);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    viewPager.setBackground(resource);
                    return false;
                }
            }).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    viewPager.setBackground(resource);
                }
            });
        }
    }


    /**
     * 注册电话监听
     */
    private void registerPhoneStateListener() {
        // The listener receives the two players made by initPlayer and the recording popup made in
        // initView.
        customPhoneStateListener = new CustomPhoneStateListener(mContext,firstPlayer,secondPlayer,recordPop);
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            // LISTEN_CALL_STATE delivers only call state changes; onDestroy stops them with
            // LISTEN_NONE.
            telephonyManager.listen(customPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Players are stopped before being released. The recording engine is destroyed, and pending
     * handler posts such as the delayed play are removed before unregistering from EventBus and
     * the phone's call state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The players are static, so these calls stop and release whatever players the last
        // initPlayer created.
        if(firstPlayer != null){
            if(firstPlayer.isRunning()){
                firstPlayer.stop();
            }
            firstPlayer.release();
        }
        if(secondPlayer != null){
            if(secondPlayer.isRunning()){
                secondPlayer.stop();
            }
            secondPlayer.release();
        }

        if(recordPop.getEngine() != null){
            recordPop.getEngine().destory();
        }
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(customPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Handler tied to the hosting activity. handleMessage returns early when the activity is
     * finishing and otherwise does nothing more. Runnables given to post or postDelayed are run
     * directly by the Handler and never reach handleMessage, so that check does not affect them.
     */
    private static class UIMyHandler extends UIHandler<TeachActivity> {

        public UIMyHandler(TeachActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TeachActivity activity = ref.get();
            if (activity != null && activity.isFinishing()) {
                return;
            }
        }
    }
}
