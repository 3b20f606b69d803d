/*
 * Shows the item shared in a post as one row: a 40 dp icon and a title of at most two lines on a
 * tinted background. initDatas parses the post's msgExt JSON into a ShareEntity, then picks the
 * icon from the item type and the text from its title or content.
 */
package com.mireto.parent.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.Dictionary;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.entity.SpaceDynamicModel;

/**
 * The shared item of a post (its msgExt, a ShareEntity): the item's icon and its title.
 */
public class BlockCard extends LinearLayout {

    private ImageView imv_block;
    private TextView tv_block;

    public BlockCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtil.dip2px(context, 8);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(ContextCompat.getColor(context, R.color.subPictureBg));
        imv_block = new ImageView(context);
        int size = DensityUtil.dip2px(context, 40);
        addView(imv_block, new LayoutParams(size, size));
        tv_block = new TextView(context);
        tv_block.setPadding(pad, 0, 0, 0);
        tv_block.setMaxLines(2);
        tv_block.setTextColor(ContextCompat.getColor(context, R.color.fontBlack));
        addView(tv_block);
    }

    public void initDatas(SpaceDynamicModel model) {
        // A null msgExt makes Gson return null, and the early return below leaves the previous
        // icon and text in place.
        ShareEntity entity = new Gson().fromJson(model.getMsgExt(), ShareEntity.class);
        if (entity == null) {
            return;
        }
        // For "baiduDoc" items, the icon comes from the document's own type rather than from the
        // attachment type.
        String type = TextUtils.equals(entity.getAttType(), "baiduDoc") ? entity.getBaiduDocType() : entity.getAttType();
        imv_block.setImageResource(Dictionary.getResImage(type));
        // An empty title falls back to the content text.
        String title = TextUtils.isEmpty(entity.getTitle()) ? entity.getContent() : entity.getTitle();
        if (title != null) {
            // Placeholders are replaced with readable words; for example "Fill [space] in :img"
            // becomes "Fill  __________  in 图片".
            title = title.replace("[space]", " __________ ").replace(":img", "图片").replace(":voice", "音频").replace(":video", "视频");
        }
        tv_block.setText(title);
    }
}
