/*
 * Shows the teaching resources of one lesson of a book as a collapsible tree list. Tabs choose the
 * resource scope, and arrow buttons step between lessons. On creation it takes the book and lesson
 * ids from the hosting ShoukeActivity and fetches two things: the book's outline into allDatas,
 * which is used only for prev/next stepping, and the current lesson's resources for the current
 * scope. The lesson response flows through initTitle, which calls appendGroup to fold groups into
 * resources, converts them to SkResource items and passes them to refresh for the adapter. Many
 * user actions also push a command message through SpaceUtil carrying the current skbookId and
 * tagId, so those fields must be updated before sending.
 */
package com.mireto.teacher.fragment.shouke;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.adpater.TreeRecyclerType;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.EduChildResource;
import com.mireto.student.entity.EduResource;
import com.mireto.student.entity.SkChildResource;
import com.mireto.student.entity.SkResource;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.BookGroup;
import com.mireto.teacher.entity.PhotoModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SKTeachTypeFragment extends Fragment {

    /**
     * Cached root view: onCreateView inflates and runs initView only while this is null, so view
     * setup and the first requests happen once per fragment instance.
     */
    private View view;

    private Context mContext;

    private ImageView imv_back, imv_left, imv_right, imv_load;
    private TextView tv_common, tv_mine, tv_school, tv_title;

    private RecyclerView rv_teach;

    private TreeRecyclerAdapter treeRecyclerAdapter;

    private LinearLayout ll_loading, ll_place;

    private SmartRefreshLayout refresh;

    /**
     * skbookId is the book whose outline sits in allDatas; tagId is the lesson on screen and is
     * changed by the arrows and by refreshData.
     */
    private String skbookId, tagId;

    private ShoukeActivity act;

    /**
     * Outline entries other than level 0, in server order; a lesson's position in this list
     * decides which lesson the arrows move to.
     */
    private List<BookContent> allDatas = new ArrayList<>();

    private String tag = "shouke";

    //资源层级  1表示私有资源 2表示校内资源 3表示公共资源
    private int scope = 3;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host is not a ShoukeActivity; act is later read by initView,
        // refreshData, the back button and refresh.
        act = (ShoukeActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view==null){
            view = inflater.inflate(R.layout.edu_f_sk_teach, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        refresh = (SmartRefreshLayout)view.findViewById(R.id.edu_f_smart_refresh);
        // Only pull-to-refresh is used; pulling up to load more is switched off.
        refresh.setEnableLoadmore(false);
        imv_back = (ImageView)view. findViewById(R.id.edu_v_headview_right);
        imv_left = (ImageView)view.findViewById(R.id.edu_f_sk_imv_left);
        imv_right = (ImageView)view.findViewById(R.id.edu_f_sk_imv_right);
        tv_title = (TextView)view.findViewById(R.id.edu_f_sk_teach_title);
        ll_place = (LinearLayout) view.findViewById(R.id.edu_f_teach_placeholder);
        ll_loading = (LinearLayout) view.findViewById(R.id.edu_f_teach_loading);
        imv_load = (ImageView)view.findViewById(R.id.edu_f_empty_loading);

        rv_teach = (RecyclerView) view.findViewById(R.id.edu_f_teach_list);
        rv_teach.setLayoutManager(new LinearLayoutManager(mContext));
        // SHOW_EXPAND lets group rows open and close; refresh starts every group folded.
        treeRecyclerAdapter = new TreeRecyclerAdapter(TreeRecyclerType.SHOW_EXPAND);
        rv_teach.setItemAnimator(new DefaultItemAnimator());
        rv_teach.setAdapter(treeRecyclerAdapter);

        tv_common = (TextView)view.findViewById(R.id.edu_f_sk_teach_material);
        tv_school = (TextView)view.findViewById(R.id.edu_f_sk_teach_school);
        tv_mine = (TextView)view.findViewById(R.id.edu_f_sk_teach_mine);

        // act was set in onAttach, which runs before onCreateView, so it is available here.
        skbookId = act.getBookId();
        tagId = act.getTagId();

        // The placeholder is shown before the requests start, so the loading image covers the list
        // until an initDatas handler hides it. The two requests are independent and may finish in
        // either order.
        initPlaceHolder();
        initAllDatas(skbookId);
        initDatas(tagId);
        setClick();
    }

    private void initAllDatas(String bookId) {

        // When offline, only a toast is shown and allDatas keeps its previous outline, so the
        // arrows still step through the old book.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // An empty book id leaves allDatas untouched.
        if (TextUtils.isEmpty(bookId)){
            return;
        }
        //获取某本书籍下面所有知识点或目录
        String url = Urls.URL_GET_BookContent + "?tagId=" + bookId + "&ifGroup=true";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String >() {
                    @Override
                    public void onSuccess(Response<String > response) {
                        String json = response.body();
                        // A true result means the response is an error, and parsing is skipped.
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (!error) {
                            List<BookContent> contentList = Convert.jsonToList(json, BookContent[].class);
                            // A null or empty outline keeps the previous allDatas rather than
                            // clearing it.
                            if (contentList == null || contentList.isEmpty())
                                return;
                            allDatas.clear();
                            for (BookContent content : contentList){
                                // Level 0 entries are left out, so they are never arrow targets.
                                // For example, an outline of [root level 0, A level 1, B level 2]
                                // gives allDatas [A, B].
                                int level = content.getLevel();
                                if (level != 0)
                                    allDatas.add(content);
                            }
                        }
                    }
                });
    }

    private void initDatas(String tagId) {

        // When offline, the placeholder is hidden and the list shown so the loading image does not
        // stay up; the list keeps the previous lesson's items.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            ll_place.setVisibility(View.GONE);
            rv_teach.setVisibility(View.VISIBLE);
            return;
        }

        // With an empty tag id nothing is fetched, and any placeholder shown by initPlaceHolder
        // stays visible.
        if (TextUtils.isEmpty(tagId)){
            return;
        }
        //获取某个知识点或者目录下的资源
        String url = Urls.URL_GET_BookContent + "?tagId=" + tagId + "&ifGroup=true&resourceScope=" + scope;

        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String >() {
                    @Override
                    public void onSuccess(Response<String > response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        // Every failure path (error body, empty list, onError) ends with the
                        // placeholder hidden and the list visible, still showing whatever items it
                        // held before.
                        if (error){
                            ll_place.setVisibility(View.GONE);
                            rv_teach.setVisibility(View.VISIBLE);
                        } else {
                            List<BookContent> contentList = Convert.jsonToList(json, BookContent[].class);
                            if (contentList == null || contentList.isEmpty()) {
                                ll_place.setVisibility(View.GONE);
                                rv_teach.setVisibility(View.VISIBLE);
                            } else {
                                // Only a non-empty list reaches initTitle, which reads just its
                                // first element.
                                initTitle(contentList);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ll_place.setVisibility(View.GONE);
                        rv_teach.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Public entry point that re-reads the lesson id from the activity and reloads it. The outline
     * is fetched again only when the activity's book id is non-empty and differs from skbookId.
     * scope is not reset here, so the selected tab still applies.
     */
    public void refreshData(){
        tagId = act.getTagId();
        initPlaceHolder();
        String bookId = act.getBookId();
        if (!TextUtils.isEmpty(bookId)){
            if (!TextUtils.equals(bookId, skbookId)){
                skbookId = act.getBookId();
                //重新更新书籍目录内容
                initAllDatas(skbookId);
            }
        }
        initDatas(tagId);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "foldAll" is pushed before the activity is asked to dismiss.
                sendToPC("foldAll");
                act.setChangeBookDismiss();
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // finishRefresh(1000) ends the spinner after a fixed delay, whether or not the
                // request has finished.
                initDatas(tagId);
                refreshlayout.finishRefresh(1000);
            }
        });

        imv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the index of the current lesson. If tagId is not in allDatas, num stays 0,
                // so the left arrow shows the first-lesson toast. For example, with ids [a, b, c]
                // and tagId b, num is 1, no is 0 and tagId becomes a.
                if (!allDatas.isEmpty()){
                    int num = 0;
                    int i = 0;
                    for (BookContent book : allDatas){
                        if (TextUtils.equals(book.getId(), tagId)){
                            num = i;
                        }
                        i++;
                    }
                    int no = num - 1;
                    if (no >= 0){
                        tagId = allDatas.get(no).getId();
                        // changeDefault resets to scope 3 before fetching, so a lesson change
                        // always opens on the common tab. The command is sent after tagId is
                        // updated, so it carries the new lesson id.
                        changeDefault();
                        initDatas(tagId);
                        sendToPC("changeText");
                    } else {
                        BetterToastUtil.showToast(mContext, "已经是第一课了");
                    }
                }
            }
        });

        imv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same index search as the left arrow. If tagId is not found, num is 0 and the
                // step goes to index 1.
                if (!allDatas.isEmpty()){
                    int num = 0;
                    int i = 0;
                    for (BookContent book : allDatas){
                        if (TextUtils.equals(book.getId(), tagId)){
                            num = i;
                        }
                        i++;
                    }
                    int no = num + 1;
                    // For example, with three lessons and tagId at index 2, no becomes 3, which is
                    // greater than 2, so the last-lesson toast shows instead.
                    if (no <= (allDatas.size() - 1)){
                        tagId = allDatas.get(no).getId();
                        changeDefault();
                        initDatas(tagId);
                        sendToPC("changeText");
                    } else {
                        BetterToastUtil.showToast(mContext, "已经是最后一课了");
                    }
                }
            }
        });

        tv_common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The command goes out first, then changeDefault selects scope 3 and highlights
                // this tab before refetching.
                sendToPC("textBookTab");
                changeDefault();
                initDatas(tagId);
            }
        });

        tv_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToPC("schoolTab");
                // Scope 2 is school resources per the scope field's comment; this tab is
                // highlighted and the other two are reset.
                scope = 2;
                tv_mine.setBackground(null);
                tv_mine.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                tv_school.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_backgroud));
                tv_school.setTextColor(Color.WHITE);
                tv_common.setBackground(null);
                tv_common.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                initDatas(tagId);
            }
        });

        tv_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToPC("mineTab");
                // Scope 1 is private resources; same highlighting pattern as the school tab.
                scope = 1;
                tv_common.setBackground(null);
                tv_common.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                tv_mine.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_backgroud));
                tv_mine.setTextColor(Color.WHITE);

                tv_school.setBackground(null);
                tv_school.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                initDatas(tagId);
            }
        });
    }

    /**
     * Restores scope 3 and the common tab's highlight. It is used by the arrows and the common
     * tab.
     */
    private void changeDefault() {
        scope = 3;
        tv_common.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_backgroud));
        tv_common.setTextColor(Color.WHITE);
        tv_school.setBackground(null);
        tv_school.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
        tv_mine.setBackground(null);
        tv_mine.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));

    }

    private void sendToPC(String cmd) {
        // The command is built from fixed strings, the current time, the given command name,
        // SpaceUtil's classroom and class ids, and the fields skbookId and tagId as they stand at
        // call time.
        Command command = new Command(
                "Android",
                "ROLE_TEACHER",
                System.currentTimeMillis(),
                "class",
                cmd,
                SpaceUtil.classRoomId,
                SpaceUtil.classId,
                skbookId,
                tagId);

        EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String message = gson.toJson(echoModel);
        // The serialized model, which wraps the command with the classroom id, is pushed to the
        // class command destination.
        SpaceUtil.pushMessage("/app/teaching/class/command", message);
    }

    private void initTitle(List<BookContent> contentList) {
        // The list is shown first; the placeholder comes back below only when the lesson has
        // nothing to show.
        ll_place.setVisibility(View.GONE);
        rv_teach.setVisibility(View.VISIBLE);

        // Only the first entry of the response is used; its name becomes the title.
        BookContent book = contentList.get(0);
        tv_title.setText(book.getName());
        //做组处理
        appendGroup(book);

        // With nothing to show, the placeholder stays visible without the loading image, and the
        // previous lesson's items are cleared.
        if (book.getResources() == null || book.getResources().isEmpty()) {
            ll_place.setVisibility(View.VISIBLE);
            ll_loading.setVisibility(View.GONE);
            refresh(new ArrayList<SkResource>());
            return;
        }

        // appendGroup has already run, so this list holds the plain resources followed by one
        // merged entry for each non-empty group.
        List<EduResource> resources = book.getResources();
        List<SkResource> skResources = new ArrayList<>();

        for (EduResource resource : resources){
            SkResource skResource = new SkResource();
            skResource.setId(resource.getId());
            skResource.setOrigName(resource.getOrigName());
            skResource.setType(resource.getType());
            skResource.setUrlList(resource.getUrlList());
            // Each item and child is tagged with the lesson's id. urlList is copied only on
            // top-level items; children get id, name and type only.
            skResource.setTagId(book.getId());

            List<EduChildResource> childList = resource.getChildResource();

            // Resources without children become leaf rows.
            if (childList == null || childList.isEmpty()){
                skResources.add(skResource);
                continue;
            }

            List<SkChildResource> skChildResources = new ArrayList<>();

            for (EduChildResource childResource : resource.getChildResource()){
                SkChildResource skChildResource = new SkChildResource();
                skChildResource.setId(childResource.getId());
                skChildResource.setOrigName(childResource.getOrigName());
                skChildResource.setType(childResource.getType());
                skChildResource.setTagId(book.getId());
                skChildResources.add(skChildResource);
            }

            skResource.setSkChildResource(skChildResources);

            skResources.add(skResource);
        }

        refresh(skResources);
    }

    private void refresh(List<SkResource> skResources) {
        // Adapter changes go through runOnUiThread, which runs the block at once when already on
        // the main thread and otherwise posts it there.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ItemHelperFactory.createTreeItemList(skResources, SkCountyParent.class, null);
                // Groups are collapsed so every lesson opens folded.
                List<TreeItem> treeItems = ItemHelperFactory.createItems(skResources, null);
                for (TreeItem treeItem : treeItems) {
                    if (treeItem instanceof TreeItemGroup) {
                        ((TreeItemGroup) treeItem).setExpand(false);
                    }
                }
                // replaceAllItem swaps the whole list, so an empty input clears the previous
                // lesson's rows.
                treeRecyclerAdapter.getItemManager().replaceAllItem(treeItems);

            }
        });


    }

    /**
     * 把书籍的分组合并成资源，追加到资源列表中
     */
    private void appendGroup(BookContent book) {
        // A null resource list is replaced with a new one, so after this method
        // book.getResources() is never null, though it may be empty.
        List<EduResource> resources = book.getResources();
        if (resources == null) {
            resources = new ArrayList<>();
        }
        List<BookGroup> groups = book.getGroups();
        if (groups != null) {
            for (BookGroup group : groups) {
                List<EduResource> resourceList = group.getItems();
                if (resourceList != null && !resourceList.isEmpty()) {
                    // An image group becomes a single entry of type "group" whose urlList holds a
                    // PhotoModel(id, fullPath) for each image.
                    if (TextUtils.equals(group.getGroupType(), "image")) {
                        //如果是图片类型，直接把子类的fullpath连接全部添加进集合，设置组名
                        List<PhotoModel> urlList = new ArrayList<>();
                        for (EduResource image : resourceList){
                            urlList.add(new PhotoModel(image.getId(), image.getFullPath()));
                        }
                        EduResource resource = new EduResource();
                        // The merged entry takes the id of the first item; empty groups are skipped.
                        resource.setId(resourceList.get(0).getId());
                        resource.setOrigName(group.getGroupName());
                        resource.setUrlList(urlList);
                        resource.setType("group");
                        resources.add(resource);
                    } else {
                        //如果不是图片类型，子资源放进分组，分组类型为子资源类型加group，名称为组名
                        List<EduChildResource> childList = new ArrayList<>();
                        // Each item is copied into a child with its id, paths, document and vendor
                        // fields, name and type.
                        EduResource resource = new EduResource();
                        for (EduResource item : resourceList){
                            EduChildResource child = new EduChildResource();
                            child.setId(item.getId());
                            child.setFullPath(item.getFullPath());
                            child.setBosDocId(item.getBosDocId());
                            child.setExt(item.getExt());
                            child.setGlVendorResource(item.getGlVendorResource());
                            child.setVendorResource(item.getVendorResource());
                            child.setOrigName(item.getOrigName());
                            child.setType(item.getType());
                            childList.add(child);
                            // The type is set inside the loop, so the last item's type wins. For
                            // example, items of type "video" then "doc" give "docgroup".
                            resource.setType(item.getType() + "group");
                        }
                        // Like image groups, the merged entry takes the first item's id and the
                        // group's name.
                        resource.setId(resourceList.get(0).getId());
                        resource.setOrigName(group.getGroupName());
                        resource.setChildResource(childList);
                        resources.add(resource);

                    }
                }
            }
        }
        // The merged list is written back to the book, where initTitle reads it right after this
        // call, so the call order matters.
        book.setResources(resources);
    }

    /**
     * Shows the placeholder with its loading animation and hides the list; the initDatas handlers
     * undo this once a response or failure arrives.
     */
    private void initPlaceHolder() {
        ll_place.setVisibility(View.VISIBLE);
        ll_loading.setVisibility(View.VISIBLE);
        GlideLoadUtils.getInstance().glideLoad(mContext,R.drawable.edu_v_load_book,imv_load);
        rv_teach.setVisibility(View.GONE);

    }


}
