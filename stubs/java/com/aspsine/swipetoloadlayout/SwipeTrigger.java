// Stand-in for the SwipeToLoadLayout library: the drag states reported to the header and footer.
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    void onPrepare();

    /** yScrolled: offset of the content, > 0 when pulled down (header), < 0 when pulled up (footer) */
    void onMove(int yScrolled, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
