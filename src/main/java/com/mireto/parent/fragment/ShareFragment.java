/*
 * Lets the user reshare an item, received as the "target" extra of the host activity's intent, as
 * a "moments" post, with a chosen visibility scope. onAttach keeps the host activity and context.
 * onCreateView inflates the layout once and runs initView, which builds the header and the preview
 * block and seeds the scope popup. initData then swaps in the user's organizations, grouped by
 * type, while setClick wires back, scope picking and publishing. The popup callback sets
 * currentCheck and type, which publishDynamic reads through getScopeJson and again when it posts
 * the RefreshEvent.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.entity.UserOrgan;
import com.mireto.parent.view.SpaceDropView;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class ShareFragment extends Fragment {


    private View view;
    private Context mContext;
    private ImageView imv_back;
    private TextView tv_right;
    private EditText et_content;
    private TextView tv_publicTo;
    /**
     * Stays null until the user picks an entry from the popup; getScopeJson then falls back to the
     * personal scope.
     */
    private CheckEntity currentCheck;
    private SpaceDropView sendToPop;
    private SpaceCommonActivity act;
    /**
     * Shared with the popup and refilled in place, so the popup and this list hold the same
     * entries after setDatas.
     */
    private ArrayList<CheckEntity> sendList = new ArrayList<>();
    private ShareEntity shareEntity;
    /**
     * Defaults to 1, the type given to the personal-space entry. The popup callback changes it,
     * and the value is sent in the RefreshEvent after a successful publish.
     */
    private int type=1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is a SpaceCommonActivity; any other host throws ClassCastException
        // here.
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached in a field, so initView runs only once per fragment
        // instance, even when the view is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_select_share, container, false);
            initView();
        }

        return view;
    }


    private void initView(){
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_share_head);
        ((TextView)ll_headview.findViewById(R.id.edu_f_ass_title)).setText("新鲜事");
        imv_back = ll_headview.findViewById(R.id.edu_f_ass_back);
        tv_right = ll_headview.findViewById(R.id.edu_f_ass_right);
        tv_right.setText("发布");
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        et_content=view.findViewById(R.id.edu_f_public_content);
        tv_publicTo=view.findViewById(R.id.edu_f_transmit_to);

        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        // Only index 0 (colorPrimary) is read; green is the fallback when the theme does not
        // resolve it.
        int pressColor = typedArray.getColor(0, Color.GREEN);
        typedArray.recycle();
        // Seeds the personal-space entry before the request, so the popup has a choice even
        // offline or if the request fails.
        sendList.add(new CheckEntity(SharedPreferencesUtil.getString(mContext, "userId"),"个人空间","1"));
        sendToPop = new SpaceDropView(act,sendList, pressColor);
        sendToPop.setWidth(150);

        ImageView imv_block=view.findViewById(R.id.edu_v_ash_block_image);
        TextView tv_block=view.findViewById(R.id.edu_v_ash_block_content);
        shareEntity=(ShareEntity)act.getIntent().getSerializableExtra("target");
        if (shareEntity!=null){
            String attType=shareEntity.getAttType();
            // Baidu documents take their icon from the document subtype instead of the attachment
            // type.
            if(!TextUtils.equals(attType,"baiduDoc")) {
                imv_block.setImageResource(Dictionary.getResImage(attType));
            }else {
                String docType=shareEntity.getBaiduDocType();
                imv_block.setImageResource(Dictionary.getResImage(docType));
            }
            String title=shareEntity.getTitle();
            // Shared items without a title show their content text in the preview instead.
            if (TextUtils.isEmpty(title)){
                title=shareEntity.getContent();
            }
            String result=dealContent(title);
            tv_block.setText(result);
        }
        initData();
        setClick();
    }


    private String dealContent(String content){
        // Turns markup placeholders into readable text. For example, "Pick [space] :img" becomes
        // "Pick  __________  图片".
        return content.replace("[space]",  " __________ ").replace(":img", "图片").replace(":voice", "音频").replace(":video", "视频");
    }

    private void initData(){
        // When offline, only a toast is shown, and the popup keeps just the seeded personal entry.
        if(!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        }else {
            String url = Urls.URL_GET_Organ + "?userId=" + SharedPreferencesUtil.getString(mContext, "userId");
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {

                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext, json, "");
                    if (!error) {
                        List<UserOrgan> list = Convert.jsonToList(json, UserOrgan[].class);
                        // Clearing and re-adding the personal entry stops repeated loads from
                        // stacking up duplicates.
                        sendList.clear();
                        sendList.add(new CheckEntity(SharedPreferencesUtil.getString(mContext, "userId"), "个人空间","1"));
                        if (list != null && !list.isEmpty()) {
                            for (UserOrgan organ : list) {
                                sendList.add(new CheckEntity(organ.getId(), organ.getName(),organ.getType()));
                            }
                        }
                        // Grouping by type and then flattening reorders the list by the string
                        // order of the type keys. For example, types "2", "1", "10" come out as
                        // "1", "10", "2". Entries keep their arrival order within each group.
                        Map<String, ArrayList> map = sort(sendList);
                        sendList.clear();
                        Iterator<String> iter = map.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            ArrayList group = map.get(key);
                            sendList.addAll(group);
                        }
                        sendToPop.setDatas(sendList);
                    }
                }
            });
        }
    }

    // Groups the entries by nick name (the scope type), ordered by key
    public  Map<String, ArrayList> sort(ArrayList list){
        TreeMap<String,ArrayList> groups=new TreeMap<>();
        for (int i=0;i<list.size();i++){
            CheckEntity entity=(CheckEntity)list.get(i);
            // A repeated nick name adds to the existing group instead of replacing it.
            if (groups.containsKey(entity.getNickName())){
                ArrayList group=groups.get(entity.getNickName());
                group.add(entity);
            }else{
                ArrayList group=new ArrayList();
                group.add(entity);
                groups.put(entity.getNickName(),group);
            }
        }
        return groups;
    }

    private void setClick(){
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard before finishing, so it does not stay open over the previous
                // screen.
                hideInput();
                act.finish();
            }
        });
        tv_publicTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToPop.showAsDropDown(v);
            }
        });

        // Runs when an entry in the popup is picked. The entry's nick name must be a numeric
        // string, or Integer.valueOf throws NumberFormatException.
        sendToPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                if (entity != null) {
                    tv_publicTo.setText(entity.getName());
                    currentCheck=entity;
                    // The same numeric nick name becomes the scopeType in getScopeJson.
                    type=Integer.valueOf(currentCheck.getNickName());
                }
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing does nothing when the activity did not pass a share entity.
                if (shareEntity!=null){
                    publicDynamic();
                }
            }
        });
    }

    private void publicDynamic(){
        if(!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        }else {
            String content="";
            // Empty input is sent as an empty msgText; otherwise the text is trimmed.
            if (!TextUtils.isEmpty(et_content.getText())){
                content=et_content.getText().toString().trim();
            }
            String scopeJson=getScopeJson();
            String extJson=shareEntity.toString();
            String url= Urls.URL_PUT_DynamicAdd;
            HttpParams params=new HttpParams();
            params.put("type","moments");
            params.put("msgText",content);
            params.put("msgExt",extJson);
            // ifShared set to 1 marks the post as a reshare of the attached entity.
            params.put("ifShared",1);
            params.put("scopeJson",scopeJson);
            OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {

                @Override
                public void onSuccess(Response<String> response) {
                    String json=response.body();
                    boolean  error=ConnectUtil.checkError(mContext,json,"");
                    // A response flagged by checkError shows the failure toast and closes the
                    // loading dialog.
                    if (error){
                        ToastUtil.showShortToast("发布失败");
                        EloadingDialog.cancle();
                    }else {
                        CommonResult info= Convert.fromJson(json,CommonResult.class);
                        if (info!=null){
                            // Any status other than 200 shows no toast; the dialog is still
                            // cancelled below.
                            if (info.getStatus()==200){
                                ToastUtil.showShortToast("发布空间动态成功");
                                hideInput();
                                String attType=shareEntity.getAttType();
                                // Point recording uses the same attachment type as the icon: Baidu
                                // documents use their subtype.
                                if (TextUtils.equals(shareEntity.getAttType(),"baiduDoc")){
                                    attType=shareEntity.getBaiduDocType();
                                }
                                String resId=shareEntity.getResId();
                                // Questions are recorded by question id instead of resource id.
                                if (TextUtils.equals(attType,"question")){
                                    resId=shareEntity.getQuestionId();
                                }
                                PointUtils.recordPoint(mContext,"s",attType,resId);
                                // The activity finishes first, then the event carries the chosen
                                // scope type so listeners can refresh the matching list.
                                act.finish();
                                EventBus.getDefault().post(new RefreshEvent(true,type));
                            }
                        }else {
                            ToastUtil.showShortToast("发布失败");
                        }
                        EloadingDialog.cancle();
                    }
                }
                // Transport failures get the same toast and dialog cleanup as server errors.
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    ToastUtil.showShortToast("发布失败");
                    EloadingDialog.cancle();
                }
            });
        }
    }

    /**
     * Builds a one-element array. With no choice made it is [{"scopeType":1,"scopeId":<userId>}];
     * otherwise it uses the picked entry's numeric nick name and id.
     */
    private String getScopeJson(){
        JsonArray array=new JsonArray();
        JsonObject object=new JsonObject();
        if (currentCheck==null){
            object.addProperty("scopeType",1);
            object.addProperty("scopeId",SharedPreferencesUtil.getString(mContext,"userId"));
        }else {
            object.addProperty("scopeType",Integer.valueOf(currentCheck.getNickName()));
            object.addProperty("scopeId",currentCheck.getId());
        }
        array.add(object);

        return array.toString();
    }

    /**
     * The null checks allow this to be called before the view exists or after the context is gone,
     * without crashing.
     */
    public void hideInput(){
        if (mContext!=null){
            if (et_content!=null){
                SoftInputUtil.hideSoftInput(mContext,et_content);
            }
        }
    }
}
