// Stand-in for youth banner 1.4: a ViewPager of images shown through the given ImageLoader, with circle indicators and auto play.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private int bannerStyle = BannerConfig.CIRCLE_INDICATOR;
    private boolean isAutoPlay = true;
    private int delayTime = 2000;
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private List<Object> images = new ArrayList<>();

    /**
     * Touches never pause auto play here, unlike the library, which stops it on touch down and
     * resumes it on release.
     */
    private final Runnable autoTask = new Runnable() {
        @Override
        public void run() {
            // The modulo jumps from the last image straight back to the first, so the pager slides
            // backward across every page, while the library pads its pages so that the loop keeps
            // moving forward.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size());
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < indicator.getChildCount(); i++) {
                    indicator.getChildAt(i).setSelected(i == position);
                }
            }
        });
    }

    public void setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
    }

    /**
     * Only CENTER has an effect here, while the library also places the indicator left or right
     * for its other gravity values.
     */
    public void setIndicatorGravity(int type) {
        if (type == BannerConfig.CENTER) {
            indicator.setGravity(Gravity.CENTER);
        }
    }

    public void isAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            viewPager.setPageTransformer(true, transformer.newInstance());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void setImages(List<?> imageUrls) {
        images = new ArrayList<Object>(imageUrls);
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    /** Shows the images set so far, from the first. */
    public void start() {
        viewPager.setAdapter(new BannerAdapter());
        indicator.removeAllViews();
        // Only the circle style gets an indicator here, while the library also offers number and
        // title indicators.
        if (bannerStyle == BannerConfig.CIRCLE_INDICATOR && images.size() > 1) {
            int size = (int) (8 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < images.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(size / 2, size, size / 2, size);
                View dot = new View(getContext());
                dot.setBackground(dotDrawable());
                dot.setSelected(i == 0);
                indicator.addView(dot, lp);
            }
        }
        if (isAutoPlay) {
            startAutoPlay();
        }
    }

    private static StateListDrawable dotDrawable() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, circle(Color.WHITE));
        states.addState(new int[0], circle(Color.GRAY));
        return states;
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }

    /** Turns the pages every delay time while there is more than one image. */
    public void startAutoPlay() {
        removeCallbacks(autoTask);
        if (images.size() > 1) {
            postDelayed(autoTask, delayTime);
        }
    }

    public void stopAutoPlay() {
        removeCallbacks(autoTask);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(getContext(), images.get(position), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
