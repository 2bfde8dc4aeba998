// Stand-in for the carousel layout manager, which cannot be had here: written from its callers.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the carousel library's CarouselLayoutManager (the library is not available here):
 * a horizontal row whose side padding lets the first and last items reach the centre, which
 * reports the item nearest the centre and hands every laid-out item to the post-layout listener.
 */
public class CarouselLayoutManager extends LinearLayoutManager {
    public CarouselZoomPostLayoutListener postLayoutListener;
    public RecyclerView recyclerView;

    public CarouselLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    public void setPostLayoutListener(CarouselZoomPostLayoutListener listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        view.setClipToPadding(false);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
        recyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        if (recyclerView != null && getChildCount() > 0) {
            int side = Math.max(0, (getWidth() - getDecoratedMeasuredWidth(getChildAt(0))) / 2);
            if (side != getPaddingLeft()) {
                // The item in the middle stays there (at the first layout: the first item).
                int center = getPaddingLeft() == 0 ? findFirstVisibleItemPosition() : getCenterItemPosition();
                recyclerView.setPadding(side, getPaddingTop(), side, getPaddingBottom());
                scrollToPositionWithOffset(center, 0);
                super.onLayoutChildren(recycler, state);
            }
        }
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    /** Distance in pixels from the centre of the nearest item to the carousel centre. */
    public int getOffsetCenterView() {
        View nearest = null;
        int center = getWidth() / 2, best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int offset = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2 - center;
            if (Math.abs(offset) < Math.abs(best)) {
                best = offset;
                nearest = child;
            }
        }
        return nearest == null ? 0 : best;
    }

    public int getCenterItemPosition() {
        int center = getWidth() / 2, position = 0, best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int offset = Math.abs((getDecoratedLeft(child) + getDecoratedRight(child)) / 2 - center);
            if (offset < best) {
                best = offset;
                position = getPosition(child);
            }
        }
        return position;
    }

    private void transformChildren() {
        if (postLayoutListener == null)
            return;
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float width = Math.max(1, getDecoratedMeasuredWidth(child));
            postLayoutListener.transformChild(child, ((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - center) / width);
        }
    }
}
