// Stand-in for the SwipeToLoadLayout library: a ViewGroup holding the refresh header (id
// swipe_refresh_header), the content (id swipe_target) and the load-more footer (id
// swipe_load_more_footer). Pulling the content down at its top refreshes, pulling it up at its bottom
// loads more; the header and footer get the SwipeTrigger callbacks of the drag.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    private static final float DRAG_RATE = 0.5f;

    private static final int IDLE = 0;
    private static final int SWIPING_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int SWIPING_LOAD_MORE = 3;
    private static final int LOADING_MORE = 4;

    private static final int PREPARE = 0;
    private static final int RELEASE = 1;
    private static final int COMPLETE = 2;
    private static final int RESET = 3;

    private View header;
    private View target;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private int status = IDLE;
    // 内容的纵向偏移：下拉为正，上拉为负
    private int offset;
    private final int touchSlop;
    private float downY;
    private float dragStartY;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are not read, so the swipe style, trigger offsets and scroll durations
        // that the library takes from XML have no effect here. Release thresholds are simply the
        // header and footer heights.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = findChild("swipe_refresh_header");
        target = findChild("swipe_target");
        footer = findChild("swipe_load_more_footer");
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** true: 显示刷新头并回调 OnRefreshListener；false: 结束刷新 */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (status == IDLE && refreshEnabled) {
                trigger(header, PREPARE);
                startRefresh();
            }
        } else if (status == REFRESHING) {
            finish(header);
        }
    }

    /** true: 显示加载更多的底部并回调 OnLoadMoreListener；false: 结束加载 */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (status == IDLE) {
                trigger(footer, PREPARE);
                startLoadMore();
            }
        } else if (status == LOADING_MORE) {
            finish(footer);
        }
    }

    private void startRefresh() {
        status = REFRESHING;
        setOffset(header == null ? 0 : header.getMeasuredHeight());
        if (header instanceof SwipeTrigger) {
            ((SwipeTrigger) header).onMove(offset, true, true);
        }
        if (header instanceof SwipeRefreshTrigger) {
            ((SwipeRefreshTrigger) header).onRefresh();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        status = LOADING_MORE;
        setOffset(footer == null ? 0 : -footer.getMeasuredHeight());
        if (footer instanceof SwipeTrigger) {
            ((SwipeTrigger) footer).onMove(offset, true, true);
        }
        if (footer instanceof SwipeLoadMoreTrigger) {
            ((SwipeLoadMoreTrigger) footer).onLoadMore();
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    private void finish(View trigger) {
        trigger(trigger, COMPLETE);
        reset(trigger);
    }

    private void reset(View trigger) {
        setOffset(0);
        status = IDLE;
        trigger(trigger, RESET);
    }

    private static void trigger(View view, int event) {
        if (!(view instanceof SwipeTrigger)) {
            return;
        }
        SwipeTrigger t = (SwipeTrigger) view;
        switch (event) {
            case PREPARE: t.onPrepare(); break;
            case RELEASE: t.onRelease(); break;
            case COMPLETE: t.onComplete(); break;
            default: t.onReset(); break;
        }
    }

    /**
     * Offsets change at once, through a relayout. The library instead scrolls to them with timed
     * animations and waits a completion delay before scrolling back.
     */
    private void setOffset(int value) {
        offset = value;
        requestLayout();
    }

    private boolean canRefresh() {
        return refreshEnabled && header != null && (target == null || !target.canScrollVertically(-1));
    }

    private boolean canLoadMore() {
        return footer != null && (target == null || !target.canScrollVertically(1));
    }

    /** 纵向拖动超过 touchSlop 时开始下拉或上拉 */
    private boolean startSwipeIfNeeded(float y) {
        float dy = y - downY;
        if (status != IDLE) {
            return status == SWIPING_REFRESH || status == SWIPING_LOAD_MORE;
        }
        if (dy > touchSlop && canRefresh()) {
            status = SWIPING_REFRESH;
            trigger(header, PREPARE);
        } else if (dy < -touchSlop && canLoadMore()) {
            status = SWIPING_LOAD_MORE;
            trigger(footer, PREPARE);
        } else {
            return false;
        }
        dragStartY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startSwipeIfNeeded(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only one pointer is followed, by the event's Y. The library tracks the active pointer id
        // and switches to another pointer when one lifts.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startSwipeIfNeeded(ev.getY())) {
                    int dy = (int) ((ev.getY() - dragStartY) * DRAG_RATE);
                    View trigger = status == SWIPING_REFRESH ? header : footer;
                    setOffset(status == SWIPING_REFRESH ? Math.max(0, dy) : Math.min(0, dy));
                    if (trigger instanceof SwipeTrigger) {
                        ((SwipeTrigger) trigger).onMove(offset, false, false);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** 松手：拉过头部/底部的高度就开始刷新/加载，否则回弹 */
    private void release() {
        if (status == SWIPING_REFRESH) {
            trigger(header, RELEASE);
            if (offset >= header.getMeasuredHeight()) {
                startRefresh();
            } else {
                reset(header);
            }
        } else if (status == SWIPING_LOAD_MORE) {
            trigger(footer, RELEASE);
            if (-offset >= footer.getMeasuredHeight()) {
                startLoadMore();
            } else {
                reset(footer);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 刷新/加载中时保持头部/底部完全露出（setRefreshing(true) 可能在测量之前调用）
        if (status == REFRESHING && header != null) {
            offset = header.getMeasuredHeight();
        } else if (status == LOADING_MORE && footer != null) {
            offset = -footer.getMeasuredHeight();
        }
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (target != null) {
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
        if (footer != null) {
            int footerTop = b - t - getPaddingBottom() + offset;
            footer.layout(left, footerTop, left + footer.getMeasuredWidth(), footerTop + footer.getMeasuredHeight());
        }
    }
}
