/*
 * Shows the activity's picture URLs in a swipeable pager on a black background, one ImageView per
 * page. It opens at the activity's position, and a tap on any picture closes the activity.
 */
package com.mireto.parent.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.parent.activity.SpaceCommonActivity;

import java.util.List;

/**
 * The pictures of a post or file (urlList), paged, opening at "position"; a tap closes them.
 */
public class SpacePictureFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SpaceCommonActivity act = (SpaceCommonActivity) getActivity();
        // Read once at creation; the pager's count and pages both come from this list, so it has
        // to stay the same while the pager shows it.
        final List<String> urls = act.getUrlList();
        ViewPager pager = new ViewPager(act);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so checking identity is
                // enough to match them.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(act);
                GlideLoadUtils.getInstance().glideLoad(act, urls.get(position), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.finish();
                    }
                });
                // Each page is added to the container when it is created and removed in
                // destroyItem, so the pager keeps only the pages near the current one.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the index falls within the list; for example, position 2 opens
        // on the third picture.
        pager.setCurrentItem(act.getPosition());
        return pager;
    }
}
