/*
 * Gives every RecyclerView item the same fixed pixel offsets on each side, with no special case
 * for the first or last item.
 */
package com.cyrofen.cams.extended;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项间距（px）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mLeft;
    private final int mRight;
    private final int mTop;
    private final int mBottom;

    /**
     * 每项下方留 space
     */
    public SpaceItemDecoration(int space) {
        // Example: new SpaceItemDecoration(16) yields offsets left 0, top 0, right 0, bottom 16.
        this(0, 0, 0, space);
    }

    public SpaceItemDecoration(int left, int right, int top, int bottom) {
        mLeft = left;
        mRight = right;
        mTop = top;
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Rect.set takes left, top, right, bottom, which differs from the constructor's left,
        // right, top, bottom order.
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
