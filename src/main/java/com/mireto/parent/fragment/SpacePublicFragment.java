/*
 * Lists the public spaces one user follows, as rows of AddAttentionAdapter in a ListView. The view
 * is inflated once and kept in a field, so later onCreateView calls return the same view. The list
 * loads when the view is first built and again each time the fragment is shown after being hidden,
 * which suits a host that hides and shows its fragments. Each load asks for the first page of up
 * to 100 entries, with no cache, and replaces all adapter rows with the result. title and userId
 * are protected, so a subclass may override them to change the heading or whose list is fetched.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.AddAttentionAdapter;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.parent.entity.SearchPublicModel;
import com.mireto.teacher.callback.PageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The public spaces (人人通) a user follows (visitorId, or the user's own), each with its follow
 * button; reached from the user's space (screen 8), back returns there.
 */
public class SpacePublicFragment extends Fragment {
    /**
     * Set in onAttach by casting the host activity, so any host other than SpaceCommonActivity
     * fails there with a ClassCastException.
     */
    protected SpaceCommonActivity act;
    protected Context mContext;
    protected AddAttentionAdapter adapter;
    /**
     * Cached root view; while it is non-null, onCreateView skips inflating and loading.
     */
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_list, container, false);
            View head = view.findViewById(R.id.edu_f_list_head);
            PlainPage.head(head, title(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back asks the host to switch to its fragment index 1.
                    act.switchFragment(1);
                }
            });
            adapter = new AddAttentionAdapter(mContext, new ArrayList<AttentionEntity>());
            ((ListView) view.findViewById(R.id.edu_f_list_view)).setAdapter(adapter);
            // First load; later loads come from onHiddenChanged.
            initDatas();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads on every showing, so follow changes made on other pages appear here.
        if (!hidden) {
            initDatas();
        }
    }

    protected String title() {
        return "人人通";
    }

    /** The user whose lists these are: the visited one, or the user's own. */
    protected String userId() {
        // A null or empty visitor id falls back to the logged-in user's id stored in shared
        // preferences.
        return TextUtils.isEmpty(act.getVisitorId()) ? SharedPreferencesUtil.getString(mContext, "userId") : act.getVisitorId();
    }

    protected void initDatas() {
        // Only page 1 with pageSize 100 is requested, so a user following 150 spaces shows just
        // the first 100.
        String url = Urls.URL_GET_MyPublic + "?userId=" + userId() + "&pageNo=1&pageSize=100";
        OkGo.<PageModel<List<SearchPublicModel>>>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<SearchPublicModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<SearchPublicModel>>> response) {
                        // Rows are rebuilt only when checkError returns false; otherwise the old
                        // rows stay.
                        if (!ConnectUtil.checkError(mContext, response.body(), "请求失败")) {
                            List<AttentionEntity> datas = new ArrayList<>();
                            for (SearchPublicModel model : response.body().getList()) {
                                // Each space becomes an AttentionEntity that keeps its id, name
                                // and follow state, with the fixed label as its last argument.
                                datas.add(new AttentionEntity(model.getId(), model.getName(), model.getFollowState(), "人人通"));
                            }
                            // The whole adapter list is replaced, not appended to.
                            adapter.setDatas(datas);
                        }
                    }
                });
    }
}
