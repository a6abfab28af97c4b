/*
 * Watches scrolling and calls onLoadMore with the next page number when the last visible row is
 * within five rows of the end. A loading flag blocks repeated calls. The flag clears when the item
 * count differs from the count recorded at the request, or when the subclass calls setLoading.
 */
package com.obteria.kplus.view.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end, once per page until the load
 * is over: the list's item count changed, or setLoading(false).
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private boolean loading = false;
    private int currentPage = 1;
    private int itemCountAtLoad;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A zero delta is ignored, so only a real scroll can trigger a load.
        if (dx == 0 && dy == 0) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (loading && totalItemCount != itemCountAtLoad) {
            loading = false;
        }
        // Example: with 20 items and row 15 last visible, 15 + 5 >= 20 holds, so page 2 is
        // requested on the first trigger, since currentPage starts at 1.
        if (!loading && totalItemCount > 0 && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            itemCountAtLoad = totalItemCount;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public abstract void onLoadMore(int currentPage);
}
