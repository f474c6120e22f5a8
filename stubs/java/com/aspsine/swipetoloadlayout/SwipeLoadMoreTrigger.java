// Stand-in for the SwipeToLoadLayout library: SwipeLoadMoreTrigger.
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
