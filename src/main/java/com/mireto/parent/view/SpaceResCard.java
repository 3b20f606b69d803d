/*
 * Shows one space entry's attached media inside a vertical card: pictures if it has picture ids,
 * otherwise a video if it has video ids, otherwise nothing. A single picture id fills one large
 * image, while several ids fill a RecyclerView grid. When the URLs are not known yet, the grid
 * gets one placeholder cell per id. Tapping a picture opens SpaceCommonActivity with the whole URL
 * list and the tapped position, and tapping the video thumbnail starts a fullscreen JZ player.
 * Callers construct the card, then call initDatas, which applies rawWidth sizing before binding
 * and resets visibilities on every call so a reused card is rebound.
 */
package com.mireto.parent.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jzvd.JZVideoPlayerStandard;

import com.mireto.R;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.GridRecyclerAdapter;
import com.mireto.parent.entity.SpaceResModel;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.AppendRes;

import java.util.ArrayList;
import java.util.List;

/**
 * description : 空间各个页面引用资源的显示卡片
 */

public class SpaceResCard extends LinearLayout {
    /**
     * Constructor context, used for inflation, Glide loads, grid layout managers and starting
     * activities.
     */
    private Context mContext;
    private View contentView;
    private LayoutInflater inflater;
    private RelativeLayout rl_image;
    private ImageView picture, imv_play;
    /**
     * Cell width supplied by the caller; 0 keeps the layout's own sizes and the adapter's default.
     */
    private int rawWidth; // 原始图片单张宽度

    public SpaceResCard(Context mContext) {
        this(mContext, null);
    }

    public SpaceResCard(Context mContext, @Nullable AttributeSet attrs) {
        this(mContext, attrs, 0);
    }

    /**
     * The other constructors delegate here with null attrs and style 0, and child views are looked
     * up at once so initDatas can run right after construction.
     */
    public SpaceResCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        initView();
    }

    private RecyclerView gridView;

    private void initView() {
        inflater = LayoutInflater.from(mContext);
        // Inflating with this card as root attaches the layout's children to the card, so
        // contentView is the card itself.
        contentView = inflater.inflate(R.layout.edu_v_space_res_card, this);
        gridView = contentView.findViewById(R.id.edu_f_show_gridview);
        rl_image = contentView.findViewById(R.id.edu_f_ll_show_image);
        picture = contentView.findViewById(R.id.edu_f_space_image);
        imv_play = contentView.findViewById(R.id.edu_f_space_video_play);
    }

    /**
     * A null entity returns early and leaves whatever the previous binding showed.
     */
    public void initDatas(final SpaceResModel entity, int rawWidth) {
        if (entity == null) {
            return;
        }
        this.rawWidth = rawWidth;
        // Sizing runs before branching, so both the single picture and the video thumbnail get the
        // scaled size.
        initWidth();
        if (!TextUtils.isEmpty(entity.getPictureIds())) {//有图片的情况
            imv_play.setVisibility(View.GONE);
            // Ids are comma separated: "12" takes this single-image path, and "12,34" takes the
            // grid path with two cells.
            if (!entity.getPictureIds().contains(",")) { //只有一张图片
                gridView.setVisibility(View.GONE);
                rl_image.setVisibility(View.VISIBLE);
                if (entity.getUrls() != null && !entity.getUrls().isEmpty()) {
                    picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Only the first URL is shown, but the click below passes the full list with
                    // position 0.
                    GlideLoadUtils.getInstance().glideLoad(mContext, entity.getUrls().get(0), picture, R.mipmap.edu_image_holder);
                    picture.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, SpaceCommonActivity.class);
                            intent.putExtra("fragment", "SpacePictureFragment");
                            intent.putStringArrayListExtra("urlList", entity.getUrls());
                            intent.putExtra("position", 0);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    // No urls yet: a centered placeholder on a background color, and a recycled
                    // card's click listener is cleared.
                    picture.setOnClickListener(null);
                    picture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    picture.setImageResource(R.mipmap.edu_image_holder);
                    picture.setBackgroundColor(ContextCompat.getColor(mContext, R.color.subPictureBg));
                }
            } else {
                // The split ids are only used to count placeholder cells when URLs are missing,
                // e.g. "a,b,c" gives 3 cells.
                String[] pics = entity.getPictureIds().split(",");
                gridView.setVisibility(View.VISIBLE);
                rl_image.setVisibility(View.GONE);
                if (entity.getUrls() != null && !entity.getUrls().isEmpty()) {
                    GridRecyclerAdapter imageAdapter = new GridRecyclerAdapter(mContext, entity.getUrls());
                    // The layout manager is set before the adapter; its column count depends on
                    // orientation and device type.
                    initGridView(gridView);
                    gridView.setVisibility(View.VISIBLE);
                    if (rawWidth != 0) {
                        imageAdapter.setRawWidth(rawWidth);
                    }
                    gridView.setAdapter(imageAdapter);
                    imageAdapter.setCallback(new TextCallBackListener() {
                        @Override
                        public void onSuccess(Object object) {
                            // The adapter reports the tapped cell index as an Integer, and other
                            // payloads are ignored.
                            if (object instanceof Integer) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, SpaceCommonActivity.class);
                                intent.putExtra("fragment", "SpacePictureFragment");
                                intent.putStringArrayListExtra("urlList", entity.getUrls());
                                intent.putExtra("position", ((Integer) object).intValue());
                                mContext.startActivity(intent);
                            }
                        }
                    });
                } else {
                    List<String> places = new ArrayList<>();
                    for (int i = 0; i < pics.length; i++) {
                        places.add("placeholder");
                    }
                    GridRecyclerAdapter imageAdapter = new GridRecyclerAdapter(mContext, places);
                    // 设置GridView的列数
                    gridView.setLayoutManager(new GridLayoutManager(mContext, 3));
                    // 显示children
                    gridView.setVisibility(View.VISIBLE);
                    if (rawWidth != 0) {
                        imageAdapter.setRawWidth(rawWidth);
                    }
                    initGridView(gridView);
                    gridView.setAdapter(imageAdapter);
                }
            }
        } else if (!TextUtils.isEmpty(entity.getVideoIds())) {//显示视频资源
            // Video path: the single image area is reused for the thumbnail, with the play icon
            // over it.
            gridView.setVisibility(View.GONE);
            rl_image.setVisibility(View.VISIBLE);
            imv_play.setVisibility(View.VISIBLE);
            // With no video entries, the whole image area and the play icon are hidden.
            if (!entity.getVideoList().isEmpty()) {
                picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final AppendRes child = entity.getVideoList().get(0);
                if (child != null) {
                    GlideLoadUtils.getInstance().glideLoad(mContext, child.getThumbUrl(), picture, R.mipmap.edu_image_holder);
                    picture.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Any exception from starting the fullscreen player is printed and
                                // swallowed, so the tap just does nothing.
                                JZVideoPlayerStandard.startFullscreen(mContext, JZVideoPlayerStandard.class, child.getUrl(), "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                rl_image.setVisibility(View.GONE);
                imv_play.setVisibility(View.GONE);
            }
        } else {
            // No pictures or videos: the card shows no media.
            gridView.setVisibility(View.GONE);
            rl_image.setVisibility(View.GONE);
        }
    }

    /**
     * 当SpaceResCard的原始宽度不为0时，进行图片宽度的设置
     */
    private void initWidth() {
        if (rawWidth != 0) { // 如果为0说明 用默认的单张图片宽高
            ViewGroup.LayoutParams pictureParams = picture.getLayoutParams();
            // Example: rawWidth 200 makes the picture 300×300 and the play icon 90×90.
            pictureParams.width = (int) (rawWidth * 1.5);
            pictureParams.height = (int) (rawWidth * 1.5);
            picture.setLayoutParams(pictureParams);

            ViewGroup.LayoutParams playParams = imv_play.getLayoutParams();
            playParams.width = (int) (rawWidth * 0.45);
            playParams.height = (int) (rawWidth * 0.45);
            imv_play.setLayoutParams(playParams);
        }
    }

    /***
     * 设置gridview列数
     */
    private void initGridView(RecyclerView gridview) {
        if (mContext != null) {
            // Portrait on a phone gives 3 columns; landscape or a pad gives 5.
            if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {
                if (gridview != null) {
                    gridview.setLayoutManager(new GridLayoutManager(mContext, 3));
                }
            } else {
                if (gridview != null) {
                    gridview.setLayoutManager(new GridLayoutManager(mContext, 5));
                }
            }
        }
    }
}
