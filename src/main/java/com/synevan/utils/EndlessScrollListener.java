package com.synevan.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the last rows come into view, and again only after the list grew.
 * A list that shrank was re-read, so paging starts over; one cut to its footer row alone waits for
 * the re-read first page, which its owner is already fetching.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final GridLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = false;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < previousTotal) {
            currentPage = 1;
            loading = totalItemCount <= 1;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
        }
        previousTotal = totalItemCount;
        int threshold = layoutManager.getSpanCount() * 2;
        if (!loading && layoutManager.findLastVisibleItemPosition() + threshold >= totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }
}
