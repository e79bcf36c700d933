/*
 * When nested scrolling is off, measures the height as UNSPECIFIED, so the list lays out every row
 * at full height and the enclosing container does the scrolling. With nested scrolling on, the
 * given height spec is used unchanged.
 */
package com.minolia.mqd.ui.main.manga;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 关闭嵌套滚动时以高度 {@code UNSPECIFIED} 测量，使列表完整展开，由外层容器滚动。
 */
public class MangaChannelNestedRecyclerView extends RecyclerView {

    public MangaChannelNestedRecyclerView(Context context) {
        super(context);
    }

    public MangaChannelNestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MangaChannelNestedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (!isNestedScrollingEnabled()) {
            super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
