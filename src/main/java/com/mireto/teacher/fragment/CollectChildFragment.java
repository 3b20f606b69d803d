/*
 * Narrows the kept-resource list to the host's type and uses typeName as the title; back returns
 * to screen 7.
 */
package com.mireto.teacher.fragment;

import com.mireto.common.internet.Urls;
import com.mireto.teacher.activity.MeCommonActivity;

/**
 * The kept resources of one type (the host's type and typeName).
 */
public class CollectChildFragment extends MeCollectFragment {

    @Override
    protected void onShow() {
        // The title is set before super.onShow sends the request built by listUrl.
        tv_title.setText(((MeCommonActivity) getActivity()).getTypeName());
        super.onShow();
    }

    @Override
    protected String listUrl() {
        return Urls.URL_GET_ResourceFavorite + "?type=" + ((MeCommonActivity) getActivity()).getType();
    }

    @Override
    protected void onBack() {
        ((MeCommonActivity) getActivity()).switchFragment(7);
    }
}
