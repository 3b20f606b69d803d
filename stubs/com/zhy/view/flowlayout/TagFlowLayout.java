// Stand-in for zhy flowlayout's TagFlowLayout: shows an adapter's tags in a FlowLayout; a tap toggles the tag and tells the listeners.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    private OnTagClickListener onTagClickListener;
    private OnSelectListener onSelectListener;
    private final Set<Integer> selected = new HashSet<>();

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /**
     * The tags are read once, while the library's adapter can make the layout reload them when its
     * data changes.
     */
    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            @SuppressWarnings("unchecked")
            View tag = adapter.getView(this, i, adapter.getItem(i));
            final TagView tagView = new TagView(getContext());
            tagView.setLayoutParams(tag.getLayoutParams() != null ? tag.getLayoutParams() : generateDefaultLayoutParams());
            tag.setDuplicateParentStateEnabled(true);
            tagView.addView(tag, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(tagView);
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any number of tags may be checked, while the library can cap that number
                    // with its max-select setting.
                    tagView.toggle();
                    if (tagView.isChecked()) {
                        selected.add(position);
                    } else {
                        selected.remove(position);
                    }
                    if (onSelectListener != null) {
                        onSelectListener.onSelected(new HashSet<>(selected));
                    }
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
        }
    }
}
