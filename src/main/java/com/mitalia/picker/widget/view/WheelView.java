/*
 * Draws a vertical picker. Item views from the adapter live in a LinearLayout that is not attached
 * to the view tree, one per slot: visibleItems plus one above and one below. onDraw measures, lays
 * out and paints that layout, shifted so the middle slot sits between the two lines and offset by
 * scrollingOffset. A GestureDetector handles touches: drags call doScroll directly, flings drive a
 * Scroller stepped by scrollStep on the main-thread Handler, and when motion stops snap animates
 * the rest. Whenever the offset passes a whole item, currentItem changes, the slots are rebound
 * and the change listeners are called.
 */
package com.mitalia.picker.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.mitalia.picker.widget.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing visibleItems items of a WheelViewAdapter with the current one in the
 * middle between two lines. Drag and fling scroll it, it snaps to an item when it stops, a tap
 * selects the tapped item. Each slot keeps its item view, so the middle view always shows the
 * current item.
 */
public class WheelView extends View {

    /**
     * FRAME_DELAY is the number of milliseconds between scroller steps, and SNAP_DURATION is the
     * snap animation time in milliseconds.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int FRAME_DELAY = 10;
    private static final int SNAP_DURATION = 200;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private int itemHeight;
    // Pixels the items are moved down from their rest position while scrolling.
    private int scrollingOffset;
    /**
     * scrolling stays true from the first drag or fling until finishScrolling. snapping marks the
     * snap animation, so scrollStep knows whether to snap next or finish.
     */
    private boolean scrolling;
    private boolean snapping;
    /**
     * This holds the scroller's previous Y, so only the change since the last step is applied.
     */
    private int lastScrollY;

    private final LinearLayout itemsLayout;
    /**
     * Entry i is the view of slot i and matches child i of itemsLayout.
     */
    private final List<View> slotViews = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * The Handler is bound to the main looper, so scrollStep runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                // For example, if the scroller's Y goes 0, 30, 55, the steps call doScroll(30) and
                // then doScroll(25).
                int delta = y - lastScrollY;
                lastScrollY = y;
                if (delta != 0) {
                    doScroll(delta);
                }
            }
            // When a fling ends, the next step is snap. When a snap ends, the next step is
            // finishScrolling.
            if (!scroller.isFinished()) {
                handler.postDelayed(this, FRAME_DELAY);
            } else if (!snapping) {
                snap();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a fling or a snap; the release snaps again.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    handler.removeCallbacks(scrollStep);
                    // snapping is cleared so the release after this touch starts a new snap.
                    snapping = false;
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous Y minus the current Y, so it is negated: moving the
                // finger down gives a positive delta, which moves the items down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                snapping = false;
                lastScrollY = 0;
                scroller.forceFinished(true);
                // The fling bounds are huge, so only friction stops it, or doScroll when it
                // reaches the first or last item.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                handler.removeCallbacks(scrollStep);
                handler.post(scrollStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemHeight > 0 && viewAdapter != null) {
                    int distance = (int) e.getY() - getHeight() / 2;
                    // For example, with itemHeight 40 and a height of 200, a tap at y 190 is 90 px
                    // below the center. round(2.25) is 2, so the tap selects currentItem + 2.
                    int steps = Math.round((float) distance / itemHeight);
                    int index = currentItem + steps;
                    if (index >= 0 && index < viewAdapter.getItemsCount()) {
                        // Click listeners run before the selection changes, so getCurrentItem
                        // still returns the old item inside them.
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(WheelView.this, index);
                        }
                        setCurrentItem(index);
                    }
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        // The old adapter's views are not reused.
        itemsLayout.removeAllViews();
        slotViews.clear();
        scrollingOffset = 0;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // currentItem is clamped to the new count, and an empty adapter gives 0. No change
        // listener is called here.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        bindItems();
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        if (count == visibleItems) {
            return;
        }
        visibleItems = count;
        // Extra slots are dropped when the count shrinks. bindItems adds any missing slots when it
        // grows.
        while (slotViews.size() > getSlotCount()) {
            itemsLayout.removeView(slotViews.remove(slotViews.size() - 1));
        }
        bindItems();
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects index (clamped to the items) and tells the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // For example, -3 becomes 0. The offset is reset, so the wheel jumps to the item without
        // animating.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        scrollingOffset = 0;
        // Setting the same index again neither rebinds nor calls the listeners.
        if (index != currentItem) {
            changeCurrent(index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private void changeCurrent(int index) {
        int old = currentItem;
        currentItem = index;
        // Rebinding first lets the listeners see the views as they are shown now.
        bindItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    /**
     * One slot above and below the visible ones, so scrolling shows no gap.
     */
    private int getSlotCount() {
        // With the default of 5 visible items there are 7 slots, numbered 0 to 6.
        return visibleItems + 2;
    }

    private int getMiddleSlot() {
        // With 5 visible items this is slot 3, which is the center of slots 0 to 6.
        return visibleItems / 2 + 1;
    }

    /**
     * Binds slot i to item currentItem - middle + i (an empty item outside the range).
     */
    private void bindItems() {
        if (viewAdapter == null) {
            return;
        }
        // For example, with currentItem 0 and middle slot 3, first is -3, so slots 0 to 2 get
        // empty items and slot 3 shows item 0.
        int first = currentItem - getMiddleSlot();
        int count = viewAdapter.getItemsCount();
        for (int i = 0; i < getSlotCount(); i++) {
            View cached = i < slotViews.size() ? slotViews.get(i) : null;
            int index = first + i;
            View view = index >= 0 && index < count
                    ? viewAdapter.getItem(index, cached, itemsLayout)
                    : viewAdapter.getEmptyItem(cached, itemsLayout);
            // When the adapter reuses the cached view, it was updated in place. Otherwise the new
            // view replaces it at the same child index.
            if (view != cached) {
                if (cached != null) {
                    itemsLayout.removeView(cached);
                    slotViews.set(i, view);
                } else {
                    slotViews.add(view);
                }
                // addView throws if the view still has a parent, so it is detached first.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // itemsLayout needs LinearLayout params, so any other kind is replaced with full
                // width and wrap-content height.
                if (!(lp instanceof LinearLayout.LayoutParams)) {
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                itemsLayout.addView(view, i, lp);
            }
        }
    }

    private void measureItems(int widthSpec) {
        // Measuring the height as UNSPECIFIED lets every slot take its natural height.
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The first slot's height is used as the height of every item.
        itemHeight = slotViews.isEmpty() ? 0 : slotViews.get(0).getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        measureItems(widthMode == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        // The wanted height is visibleItems whole items plus padding. For example, 5 × 48 +
        // padding, before resolveSize applies the parent's limits.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || slotViews.isEmpty()) {
            return;
        }
        // The items are measured again on each draw because rebinding may have changed their text
        // or size.
        measureItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
        itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
        int centerTop = (getHeight() - itemHeight) / 2;
        canvas.save();
        // The clip hides the two extra slots, which lie outside the padded area.
        canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
        // For example, with a height of 240 and itemHeight 48, centerTop is 96, and the
        // translation is 96 - 3 × 48 + offset = -48 + offset. This places slot 3 at y 96, between
        // the lines.
        canvas.translate(0, centerTop - getMiddleSlot() * itemHeight + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // This keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // This applies only when scrolling with no fling running. After a fling, scrollStep starts
        // the snap instead.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrolling && scroller.isFinished()) {
            // Released without a fling: snap now.
            snap();
        }
        return handled || action == MotionEvent.ACTION_UP;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        snapping = false;
        // The offset is cleared, so the current item is drawn exactly centered.
        scrollingOffset = 0;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Moves the items by delta pixels (down when positive), changing the current item for every
     * whole item passed; stops at the first and the last item.
     */
    private void doScroll(int delta) {
        if (itemHeight == 0 || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int last = viewAdapter.getItemsCount() - 1;
        scrollingOffset += delta;
        // Division truncates toward zero. For example, with itemHeight 40 and an offset of 95,
        // target is currentItem - 2, and the offset that remains is 15.
        int target = currentItem - scrollingOffset / itemHeight;
        if (target < 0) {
            target = 0;
        } else if (target > last) {
            target = last;
        }
        scrollingOffset -= (currentItem - target) * itemHeight;
        // At the first item, a positive offset would show space above it. At the last item, a
        // negative offset would show space below it.
        boolean atEdge = (target == 0 && scrollingOffset > 0) || (target == last && scrollingOffset < 0);
        if (atEdge) {
            scrollingOffset = 0;
            // Stopping the scroller ends a fling here. The next scrollStep sees it finished and
            // snaps, which finishes at once because the offset is 0.
            scroller.forceFinished(true);
        }
        if (target != currentItem) {
            changeCurrent(target);
        }
        invalidate();
    }

    /**
     * Scrolls to the nearest item, then finishes.
     */
    private void snap() {
        snapping = true;
        handler.removeCallbacks(scrollStep);
        int distance = -scrollingOffset;
        // For example, with itemHeight 40 and an offset of 25, the distance is 15, and doScroll's
        // next item change brings the offset back to 0. An offset of 15 gives a distance of -15.
        if (itemHeight > 0 && Math.abs(scrollingOffset) > itemHeight / 2) {
            distance = scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset;
        }
        if (distance == 0) {
            finishScrolling();
            return;
        }
        // startScroll begins at Y 0, so the delta tracking starts from 0.
        lastScrollY = 0;
        scroller.forceFinished(true);
        scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
        handler.postDelayed(scrollStep, FRAME_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending step is removed so scrolling code does not run after the view is detached.
        handler.removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }
}
