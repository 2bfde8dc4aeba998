// Stand-in for the carousel library (CenterScrollListener), which cannot be had here: written from its callers.
package com.azoft.carousellayoutmanager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the carousel library's CenterScrollListener (the library is not available here):
 * when a carousel stops scrolling it glides on until the nearest item sits in the centre.
 * Lists under other layout managers are left alone.
 */
public class CenterScrollListener extends RecyclerView.OnScrollListener {
    public boolean autoSet = true;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (!(recyclerView.getLayoutManager() instanceof CarouselLayoutManager))
            return;
        if (!autoSet && newState == RecyclerView.SCROLL_STATE_IDLE) {
            int offset = ((CarouselLayoutManager) recyclerView.getLayoutManager()).getOffsetCenterView();
            recyclerView.smoothScrollBy(offset, 0);
            autoSet = true;
        }
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
            autoSet = false;
    }
}
