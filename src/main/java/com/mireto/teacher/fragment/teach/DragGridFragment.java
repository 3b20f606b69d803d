/*
 * Shows two app grids: a draggable "my apps" grid and a full list whose checked flags mark which
 * apps are in "my apps". The view is built once, listeners are wired, storage permission is
 * requested, and then initData starts two independent GET requests, one for the saved config and
 * one for the default tree. Whichever response lands second, with both results present, rebuilds
 * both lists through dealConfiguTree from the shared fields treeList and attIds. The header button
 * toggles edit mode, and leaving edit mode posts the ordered book ids with setConfig, which
 * broadcasts a StudyConfigEvent after the server reports status 200.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huxq17.handygridview.HandyGridView;
import com.huxq17.handygridview.listener.OnItemCapturedListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.parent.adapter.AllGridAdapter;
import com.mireto.parent.entity.StudyConfigEvent;
import com.mireto.parent.entity.StudyTagEntity;
import com.mireto.parent.entity.StudyTreeEntity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.adapter.GridViewAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.PersonalConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DragGridFragment extends Fragment {

    /**
     * Set in onAttach by casting the host activity, so attaching to any other activity type throws
     * ClassCastException.
     */
    private TeachActivity act;
    private Context mContext;

    private View view;
    /**
     * Role read from shared preferences under "ROLE"; initData uses it to choose the default-tree
     * URL, so it must be read before initData runs.
     */
    private String auth;
    private TextView tv_right;
    private ImageView imv_back;
    private HandyGridView mGridView;
    private CustomGridView gridview;
    private SmartRefreshLayout refresh;
    private TextView tv_drag;

    /**
     * Entries of "my apps" in display order. removeItem swaps in a new list, so the adapter only
     * sees changes after setData(datas) is called with the current reference.
     */
    private List<StudyTagEntity> datas = new ArrayList<>();
    /**
     * Every app from the tree, with a check flag that mirrors membership in datas; dealConfiguTree
     * clears and refills it in place.
     */
    private List<StudyTagEntity> allDatas = new ArrayList<>();
    private GridViewAdapter adapter;
    private AllGridAdapter allAdapter;
    /**
     * Last default tree received, kept so that a config response arriving later can still rebuild
     * both lists.
     */
    private List<StudyTreeEntity> treeList;
    /**
     * Saved book ids in their saved order. initData replaces this with a fixed-size list from
     * Arrays.asList, so it must not be added to or removed from.
     */
    private List<String> attIds = new ArrayList<>();
    //存储读写SD卡的权限
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast happens here, before onCreateView, so every listener below can use act.
        act = (TeachActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns it without running initView
        // again; listeners are wired and the first load starts only once.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_drag_grid, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_header = view.findViewById(R.id.edu_f_drag_header);
        imv_back = ll_header.findViewById(R.id.edu_v_headview_back);

        TextView tv_header = ll_header.findViewById(R.id.edu_v_headview_title);
        tv_header.setText("全部应用");
        tv_right = ll_header.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("编辑");

        StatusBarUtil.setPaddingSmart(mContext, ll_header);
        auth = SharedPreferencesUtil.getString(mContext, "ROLE");

        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        refresh.setEnableLoadmore(false);
        tv_drag = view.findViewById(R.id.edu_f_tv_drag);

        mGridView = view.findViewById(R.id.grid_tips);
        adapter = new GridViewAdapter(act, datas);
        mGridView.setAdapter(adapter);

        gridview = view.findViewById(R.id.edu_f_public_gridview);
        allAdapter = new AllGridAdapter(mContext, allDatas);
        gridview.setAdapter(allAdapter);

        // This must run after both adapters, tv_right and tv_drag are assigned, because setMode
        // updates all of them.
        setMode(HandyGridView.MODE.NONE);
        mGridView.setAutoOptimize(false);//设置是否开启通过多次拖拽后,重新优化数据的位置
        mGridView.setScrollSpeed(750);//设置拖动时滚动的速度
        setClick();

        //获取读写SD卡的权限
        int permission = ActivityCompat.checkSelfPermission(act, "android.permission.WRITE_EXTERNAL_STORAGE");
        // Only the write permission is checked, but when it is missing, both read and write are
        // requested together.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(act, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }

        // Runs last because the response callbacks call setData on both adapters, which must
        // already exist.
        initData();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NONE switches to TOUCH, and any other mode returns to NONE and saves the current
                // order through setConfig, so each exit from editing sends one save request.
                HandyGridView.MODE curMode = mGridView.getMode();
                if (curMode == HandyGridView.MODE.NONE) {
                    setMode(HandyGridView.MODE.TOUCH);
                } else if (curMode == HandyGridView.MODE.TOUCH) {
                    setMode(HandyGridView.MODE.NONE);
                    setConfig();
                } else {
                    setMode(HandyGridView.MODE.NONE);
                    setConfig();
                }
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                boolean result = false;
                // Long press only enters TOUCH from a mode that is neither TOUCH nor NONE; in NONE
                // it returns false and does nothing.
                if (!mGridView.isTouchMode() && !mGridView.isNoneMode()) {
                    setMode(HandyGridView.MODE.TOUCH);
                    result = true;
                }

                return result;
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                HandyGridView.MODE curMode = mGridView.getMode();
                // Taps open an app only outside edit mode. The book id, title and alias of the
                // tapped entry go into a new TeachActivity intent through SpaceUtil.setExtra.
                if (curMode == HandyGridView.MODE.NONE) {
                    StudyTagEntity entity = datas.get(position);
                    String bookId = entity.getBookId();
                    String alias = entity.getAlias();
                    String title = entity.getSubjectName();

                    Intent intent = new Intent(mContext, TeachActivity.class);
                    SpaceUtil.setExtra(bookId, title, alias, intent);
                    mContext.startActivity(intent);
                }
            }
        });

        mGridView.setOnItemCapturedListener(new OnItemCapturedListener() {
            @Override
            public void onItemCaptured(View v, int position) {
                // The captured cell is scaled to 120 percent while dragged, and onItemReleased
                // resets it to 1.0.
                v.setScaleX(1.2f);//被拖动时放大
                v.setScaleY(1.2f);
            }

            @Override
            public void onItemReleased(View v, int position) {
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                HandyGridView.MODE curMode = mGridView.getMode();
                // Same launch path as the "my apps" grid, but the position indexes allDatas and
                // the check still reads the mode of mGridView.
                if (curMode == HandyGridView.MODE.NONE) {
                    StudyTagEntity entity = allDatas.get(position);
                    String bookId = entity.getBookId();
                    String alias = entity.getAlias();
                    String title = entity.getSubjectName();

                    Intent intent = new Intent(mContext, TeachActivity.class);
                    SpaceUtil.setExtra(bookId, title, alias, intent);
                    mContext.startActivity(intent);
                }
            }
        });

        adapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // A removal request from "my apps". When datas holds one entry, removeItem returns
                // false and the full list keeps that app checked.
                if (o instanceof StudyTagEntity) {
                    StudyTagEntity tagEntity = (StudyTagEntity) o;
                    boolean removed = removeItem(tagEntity);
                    adapter.setData(datas);
                    //更新全部应用列表
                    for (StudyTagEntity child : allDatas) {
                        // Entries are only unchecked if the removal really happened, so the last
                        // remaining app stays checked in both grids.
                        if (removed && TextUtils.equals(child.getBookId(), tagEntity.getBookId())) {
                            //查找列表中跟当前item相同的项并取消选中
                            child.setCheck(false);
                        }
                    }
                    //更新适配器allAdapter
                    allAdapter.setDatas(allDatas);
                }
            }
        });

        allAdapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof StudyTagEntity) {
                    StudyTagEntity tagEntity = (StudyTagEntity) o;
                    // "My apps" is capped at seven. For example, with 6 entries, tapping an
                    // unchecked app flips it to checked and appends it, giving 7. Unchecking tries
                    // to remove it, and the flag is set back to true if removeItem refuses because
                    // only one entry is left.
                    if (datas.size() < 7) {
                        tagEntity.setCheck(!tagEntity.isCheck());
                        if (tagEntity.isCheck()) {
                            datas.add(tagEntity);
                        } else if (!removeItem(tagEntity)) {
                            tagEntity.setCheck(true);
                        }
                        adapter.setData(datas);
                    } else {
                        // At exactly seven, only checked apps react and get removed, so unchecked
                        // taps are ignored until there is room. Above seven, as a saved config can
                        // give, taps change nothing in datas.
                        if (datas.size() == 7) {
                            if (tagEntity.isCheck()) {
                                tagEntity.setCheck(false);
                                removeItem(tagEntity);
                                adapter.setData(datas);
                            }
                        }
                    }
                    //更新全部应用列表
                    for (StudyTagEntity child : allDatas) {
                        if (TextUtils.equals(child.getBookId(), tagEntity.getBookId())) {
                            //查找列表中跟当前item相同的项并同步选中状态
                            child.setCheck(tagEntity.isCheck());
                        }
                    }
                    //更新适配器allAdapter
                    allAdapter.setDatas(allDatas);
                }
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Reruns both requests; finishRefresh(1000) closes the indicator after a delay
                // whether or not the responses have arrived.
                initData();
                refreshlayout.finishRefresh(1000);
            }
        });
    }

    /**
     * Only removes when "my apps" holds more than one entry, so the last remaining app can never
     * be dropped; it returns whether it removed. It replaces datas with a new list rather than
     * editing in place, so the grid adapter keeps showing the old list until setData(datas) is
     * called again, which every caller does right after.
     */
    private boolean removeItem(StudyTagEntity tagEntity) {
        if (datas.size() > 1) {
            List<StudyTagEntity> newList = new ArrayList<>();
            for (StudyTagEntity child : datas) {
                // Entries are compared by book id, so every entry sharing the id is dropped, not
                // just the first.
                if (!TextUtils.equals(child.getBookId(), tagEntity.getBookId())) {
                    newList.add(child);
                }
            }
            datas = newList;
            return true;
        }
        return false;
    }

    private void setConfig() {
        // This local list shadows the field attIds. The ids built here are only sent to the
        // server, and the field keeps the order last loaded by initData.
        List<String> attIds = new ArrayList<>();
        // Reads the adapter's own list so the saved order reflects any drag reordering done in
        // TOUCH mode.
        List<StudyTagEntity> mDatas = adapter.getmDatas();
        for (StudyTagEntity tagEntity : mDatas) {
            attIds.add(tagEntity.getBookId());
        }

        //这是一个数组集合attIds，将此集合拼接成字符串格式
        String idjson = "";
        // Joins the ids with commas and trims the trailing one. For example, ids a, b, c give
        // "a,b,c," and then "a,b,c". An empty list leaves an empty string, and nothing is sent.
        for (String id : attIds) {
            idjson = idjson + id + ",";
        }
        if (!TextUtils.isEmpty(idjson) && idjson.contains(",")) {
            idjson = idjson.substring(0, idjson.length() - 1);
        }
        if (!TextUtils.isEmpty(idjson)) {
            // When offline, only a toast is shown; the caller has already switched back to NONE
            // mode, so the edited order is not saved.
            if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            } else {//点击“完成”后，需要保存当前用户拖拽保存的状态信息
                String url = Urls.URL_GET_MateConfigUpdate;
                HttpParams params = new HttpParams();
                // "attrTree" is the same enName that initData looks for when it reads the config
                // back.
                params.put("enName", "attrTree");
                params.put("value", idjson);
                final String finalIdjson = idjson;
                OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (!error) {
                            CommonResult result = Convert.fromJson(json, CommonResult.class);
                            // The event is posted once the server has stored the ids, one or more.
                            if (result != null && result.getStatus() == 200 && !TextUtils.isEmpty(finalIdjson)) {
                                // Splits the sent string back into ids so subscribers receive the
                                // same order that the server stored.
                                String[] ids = finalIdjson.split(",");
                                EventBus.getDefault().post(new StudyConfigEvent(ids));
                            }
                        }
                    }
                });
            }
        }
    }

    private void setMode(HandyGridView.MODE mode) {
        mGridView.setMode(mode);
        if (mode == HandyGridView.MODE.NONE) {
            tv_right.setText("编辑");
            adapter.setEdit(false);
            allAdapter.setEdit(false);
            tv_drag.setText("我的应用");
        } else {
            tv_right.setText("完成");
            adapter.setEdit(true);
            allAdapter.setEdit(true);
            tv_drag.setText("我的应用(按住拖动调整排序)");
        }
    }

    //请求用户配置和应用列表
    public void initData() {
        // When offline, neither request is made and both lists keep their current contents.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            // First request: the user's saved config. It runs in parallel with the tree request
            // below, so the two responses can arrive in either order.
            OkGo.<String>get(Urls.URL_GET_MyMateConfig).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                    if (!error) {
                        List<PersonalConfig> data = Convert.jsonToList(json, PersonalConfig[].class);
                        if (data != null && !data.isEmpty()) {
                            for (PersonalConfig config : data) {
                                // Only the entry named "attrTree" is used; any other config
                                // entries are skipped.
                                if (TextUtils.equals(config.getEnName(), "attrTree")) {
                                    String jsonStr = config.getValue();
                                    // An empty value is ignored here, and the tree falls back to
                                    // the first-7 default.
                                    if (!TextUtils.isEmpty(jsonStr)) {
                                        String[] ids = jsonStr.split(",");
                                        attIds = Arrays.asList(ids);
                                        // Rebuilds now only if the tree has already arrived;
                                        // otherwise the tree callback will use these attIds when
                                        // it lands.
                                        if (treeList != null && !treeList.isEmpty()) {
                                            dealConfiguTree(treeList);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // Picks the tree URL by role. For any role other than student or teacher, url stays an
            // empty string.
            String url = "";
            if (TextUtils.equals(auth, "ROLE_STUDENT")) {
                // Students also send their class id, read from shared preferences under
                // "DefaultClass".
                String baseUrl = Urls.URL_GET_DefaultTree + "?platform=android&code=3&classid=";
                String classId = SharedPreferencesUtil.getString(mContext, "DefaultClass");
                url = baseUrl + classId;

            } else if (TextUtils.equals(auth, "ROLE_TEACHER")) {
                url = Urls.URL_GET_DefaultTree + "?platform=android&code=3";
            }
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    final String json = response.body();
                    // Passes an empty message to checkError, unlike the config request, which
                    // passes a message.
                    boolean error = ConnectUtil.checkError(mContext, json, "");
                    if (!error) {
                        // Overwrites treeList with each successful response, so a refresh replaces
                        // the tree that the config callback will use.
                        treeList = Convert.jsonToList(json, StudyTreeEntity[].class);
                        if (treeList != null && !treeList.isEmpty()) {
                            dealConfiguTree(treeList);
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        }
    }

    private void dealConfiguTree(List<StudyTreeEntity> treeList) {
        // Both lists are cleared before refilling, so repeated calls, one per response, do not
        // pile up entries.
        datas.clear();
        allDatas.clear();
        //用户保存过配置，按配置的顺序填充datas
        if (attIds != null && attIds.size() > 0) {
            // The outer loop runs over the saved ids, so "my apps" follows the saved order. Saved
            // ids with no matching tree entry are skipped.
            for (String id : attIds) {
                for (StudyTreeEntity tree : treeList) {
                    if (TextUtils.equals(id, tree.getId())) {
                        addData(tree, 0);
                    }
                }
            }
            //allDatas包含全部应用，配置中的项标记为选中
            for (StudyTreeEntity tree : treeList) {
                if (!attIds.contains(tree.getId())) {
                    addData(tree, 1);
                } else {
                    addData(tree, 2);
                }
            }
        } else {//没有保存过配置，默认选中前7项
            // With no saved config, the first seven tree entries go into both lists and are
            // checked. For example, 10 tree entries give 7 in datas, and 10 in allDatas with the
            // first 7 checked.
            int i = 0;
            for (StudyTreeEntity tree : treeList) {
                if (i < 7) {
                    addData(tree, 0);
                    addData(tree, 2);
                } else {
                    addData(tree, 1);
                }
                i++;
            }
        }
        // Hands the rebuilt lists to both adapters, so the grids update after each rebuild.
        adapter.setData(datas);
        allAdapter.setDatas(allDatas);
    }

    //按target把tree添加到datas或allDatas
    private void addData(StudyTreeEntity tree, int target) {
        // Converts one tree node into a StudyTagEntity, with the tree id used as the book id.
        String bookId = tree.getId();
        String subjectName = tree.getName();
        String alias = tree.getAlias();
        // One specific subject name is replaced with a different display label before the entity
        // is built.
        if (TextUtils.equals(subjectName, "知识点")) {
            subjectName = "黄冈微课";
        }
        // When the node has no resource, the image URL stays an empty string.
        String imageUrl = "";
        if (tree.getResource() != null) {
            imageUrl = tree.getResource().getFullPath();
        }
        // target 0 adds to "my apps", target 1 adds to the full list unchecked, and target 2 adds
        // to the full list checked. Any other value adds nothing.
        if (target == 0) {//添加到“我的应用”datas
            datas.add(new StudyTagEntity(subjectName, alias, bookId, imageUrl));
        } else if (target == 1) {//添加到allDatas，未选中
            allDatas.add(new StudyTagEntity(subjectName, alias, bookId, imageUrl, false));
        } else if (target == 2) {//添加到allDatas，已选中
            allDatas.add(new StudyTagEntity(subjectName, alias, bookId, imageUrl, true));
        }
    }

}
