/*
 * Builds a swipeable image viewer from the intent held by the host TeachActivity. If urlList is
 * present, each PhotoModel gives one page from its full path; otherwise the single url extra gives
 * one page. Pages are bare ImageViews created on demand and filled through GlideLoadUtils. The
 * pager then opens at the host's position.
 */
package com.mireto.teacher.fragment.teach;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.entity.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/** The picture (extra url) or the pictures of a group (extra urlList), page by page. */
public class PhotoViewFragment extends Fragment {

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tea_f_photo_view, container, false);
        TeachActivity act = (TeachActivity) getActivity();
        PlainPage.head(view.findViewById(R.id.tea_f_photo_head), act.getFileTitle(), PlainPage.finish(act));
        final List<String> urls = new ArrayList<>();
        // Unchecked cast: if the extra holds anything other than PhotoModel entries, the loop
        // below fails with a ClassCastException.
        List<PhotoModel> photos = (List<PhotoModel>) act.getDataIntent().getSerializableExtra("urlList");
        if (photos != null) {
            for (PhotoModel photo : photos) {
                urls.add(photo.getFullPath());
            }
        } else {
            // Without urlList there is exactly one page, whose URL may be null if the extra is
            // absent.
            urls.add(act.getDataIntent().getStringExtra("url"));
        }
        ViewPager pager = (ViewPager) view.findViewById(R.id.tea_f_photo_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View v, Object o) {
                // Each page's key object is its ImageView itself, so identity comparison is
                // enough.
                return v == o;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                ImageView imageView = new ImageView(parent.getContext());
                GlideLoadUtils.getInstance().glideLoad(parent.getContext(), urls.get(position), imageView);
                // The view must be attached to the parent before it is returned, or the page stays
                // blank.
                parent.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object o) {
                // Removing the view on destroy keeps only the pages the pager retains attached.
                parent.removeView((View) o);
            }
        });
        // ViewPager clamps the index into range. With three pages, a position of 5 opens the last
        // page.
        pager.setCurrentItem(act.getPosition());
        return view;
    }
}
