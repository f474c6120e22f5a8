package com.dm.liuliu.common.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once the last item of a LinearLayoutManager list comes into view, by a scroll or
 * by a layout (a short list shows its footer at once); once per item count, so a list that did not
 * grow does not ask again.
 */
public abstract class OnRecyclerLoadMoreListener extends RecyclerView.OnScrollListener {
    private int notifiedCount = -1;

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            int count = manager.getItemCount();
            if (count > 0 && last == count - 1 && count != notifiedCount) {
                notifiedCount = count;
                onLoadMore();
            }
        }
    }
}
