// Stand-in for XRefreshView (com.andview.refreshview), which no registry here serves: a container
// for one list or scroll view (its first child in the layout) that shows a header and calls
// onRefresh on a pull down at the top, and shows a footer and calls onLoadMore at the end of the
// list (pull up at the bottom, or scrolling a list to its last row) while load-more is enabled.
package com.andview.refreshview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class XRefreshView extends FrameLayout {

    public interface XRefreshViewListener {
        /** isPullDown: started by the user's pull rather than by startRefresh. */
        void onRefresh(boolean isPullDown);

        /** isSilence: started without the user pulling up (the list was scrolled to its end). */
        void onLoadMore(boolean isSilence);
    }

    /** A listener with empty methods, to override only what is needed. */
    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int headerHeight;
    private final int footerHeight;
    private TextView headerView;
    private TextView footerView;
    private View contentView;
    private View emptyView;
    private boolean emptyEnabled;

    private XRefreshViewListener listener;
    private AbsListView.OnScrollListener absListViewScrollListener;
    private AbsListView hookedList;
    private int listScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private static final int SCROLL_STATE_IDLE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private boolean pullLoadEnable;
    private boolean loadComplete;
    private boolean refreshing;
    private boolean loadingMore;
    private int pinnedTime;

    private int dragMode = DRAG_NONE;
    private float downX;
    private float downY;
    private int offset;

    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            if (offset > 0) {
                setOffset(0);
            }
        }
    };
    private final Runnable hideFooter = new Runnable() {
        @Override
        public void run() {
            footerView.setVisibility(GONE);
            if (offset < 0) {
                setOffset(0);
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (56 * density);
        footerHeight = (int) (48 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (contentView == null && getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        ensureHeaderAndFooter();
        hookListView();
    }

    private void ensureHeaderAndFooter() {
        if (headerView != null) {
            return;
        }
        if (contentView == null && getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        headerView = new TextView(getContext());
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(Color.GRAY);
        headerView.setText("下拉刷新");
        headerView.setTranslationY(-headerHeight);
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));

        footerView = new TextView(getContext());
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(Color.GRAY);
        footerView.setVisibility(GONE);
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight, Gravity.BOTTOM));
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /** How long (ms) the header stays in sight after stopRefresh. */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable && loadingMore) {
            loadingMore = false;
            hideFooter.run();
        }
    }

    /** complete: everything is loaded, so load-more is not offered until this is set back to false. */
    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        if (complete) {
            loadingMore = false;
            mainHandler.removeCallbacks(hideFooter);
            if (footerView != null) {
                hideFooter.run();
            }
        }
    }

    /** Inflates the layout that enableEmptyView(true) shows in place of the list. */
    public void setEmptyView(int layoutId) {
        ensureHeaderAndFooter();
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        // below the header and footer
        addView(emptyView, indexOfChild(headerView));
        showEmpty();
    }

    public void enableEmptyView(boolean enable) {
        emptyEnabled = enable;
        showEmpty();
    }

    private void showEmpty() {
        if (emptyView == null) {
            return;
        }
        boolean empty = emptyEnabled;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        if (contentView != null) {
            contentView.setVisibility(empty ? GONE : VISIBLE);
        }
        emptyView.setTranslationY(contentView != null ? contentView.getTranslationY() : 0);
    }

    /** Receives the scroll events of the list inside. */
    public void setOnAbsListViewScrollListener(AbsListView.OnScrollListener listener) {
        absListViewScrollListener = listener;
        hookListView();
    }

    /**
     * Shows the refreshing header and calls onRefresh(false) once the current main-thread work is
     * done (so a listener set right after this call receives it).
     */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        ensureHeaderAndFooter();
        refreshing = true;
        mainHandler.removeCallbacks(hideHeader);
        headerView.setText("正在刷新...");
        setOffset(headerHeight);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshing && listener != null) {
                    listener.onRefresh(false);
                }
            }
        });
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        headerView.setText("刷新完成");
        mainHandler.removeCallbacks(hideHeader);
        if (pinnedTime > 0) {
            mainHandler.postDelayed(hideHeader, pinnedTime);
        } else {
            hideHeader.run();
        }
    }

    public void stopLoadMore() {
        stopLoadMore(true);
    }

    /** Ends load-more; with success false the footer says so for the pinned time. */
    public void stopLoadMore(boolean success) {
        if (!loadingMore) {
            return;
        }
        loadingMore = false;
        mainHandler.removeCallbacks(hideFooter);
        if (!success && pinnedTime > 0) {
            footerView.setText("加载失败，上拉重试");
            mainHandler.postDelayed(hideFooter, pinnedTime);
        } else {
            hideFooter.run();
        }
    }

    private void beginRefresh() {
        refreshing = true;
        mainHandler.removeCallbacks(hideHeader);
        headerView.setText("正在刷新...");
        setOffset(headerHeight);
        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    private void beginLoadMore(boolean silence) {
        loadingMore = true;
        mainHandler.removeCallbacks(hideFooter);
        footerView.setText("正在加载...");
        footerView.setVisibility(VISIBLE);
        setOffset(-footerHeight);
        if (listener != null) {
            listener.onLoadMore(silence);
        }
    }

    private boolean canLoadMore() {
        return pullLoadEnable && !loadComplete && !loadingMore && !refreshing;
    }

    /** Moves the content by offset pixels (positive: down under the header; negative: up over the footer). */
    private void setOffset(int offset) {
        this.offset = offset;
        if (contentView != null) {
            contentView.setTranslationY(offset);
        }
        if (emptyView != null) {
            emptyView.setTranslationY(offset);
        }
        if (headerView != null) {
            headerView.setTranslationY(Math.max(offset, 0) - headerHeight);
        }
    }

    /** The view whose scroll position decides whether a drag is a pull. */
    private View scrollTarget() {
        if (emptyEnabled && emptyView != null) {
            return emptyView;
        }
        View found = findScrollable(contentView);
        return found != null ? found : contentView;
    }

    private static View findScrollable(View v) {
        if (v == null || v.getVisibility() != VISIBLE) {
            return null;
        }
        if (v instanceof AbsListView || v instanceof ScrollView || v instanceof ScrollingView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findScrollable(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean canScrollUp(View v) {
        if (v == null) {
            return false;
        }
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            return list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0
                    || list.getChildAt(0).getTop() < list.getPaddingTop());
        }
        return v.canScrollVertically(-1);
    }

    private static boolean canScrollDown(View v) {
        if (v == null) {
            return false;
        }
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            int count = list.getChildCount();
            return count > 0 && (list.getLastVisiblePosition() < list.getCount() - 1
                    || list.getChildAt(count - 1).getBottom() > list.getHeight() - list.getPaddingBottom());
        }
        return v.canScrollVertically(1);
    }

    /** Loads more when the user scrolls a list inside to its last row. */
    private void hookListView() {
        View target = findScrollable(contentView);
        if (!(target instanceof AbsListView) || target == hookedList) {
            return;
        }
        hookedList = (AbsListView) target;
        hookedList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listScrollState = scrollState;
                if (absListViewScrollListener != null) {
                    absListViewScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (absListViewScrollListener != null) {
                    absListViewScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (listScrollState != SCROLL_STATE_IDLE && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && canLoadMore() && !canScrollDown(view)) {
                    beginLoadMore(true);
                }
            }
        });
    }

    /** Starts a drag when the finger has moved past the slop towards a pull the content allows. */
    private boolean startDrag(float x, float y) {
        if (refreshing || loadingMore) {
            return false;
        }
        float dy = y - downY;
        float dx = x - downX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        View target = scrollTarget();
        if (dy > 0 && !canScrollUp(target)) {
            dragMode = DRAG_DOWN;
        } else if (dy < 0 && canLoadMore() && !canScrollDown(target)) {
            dragMode = DRAG_UP;
            footerView.setVisibility(VISIBLE);
        } else {
            return false;
        }
        mainHandler.removeCallbacks(hideHeader);
        mainHandler.removeCallbacks(hideFooter);
        downY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) {
                    return startDrag(ev.getX(), ev.getY());
                }
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragMode = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE && !startDrag(ev.getX(), ev.getY())) {
                    return true;
                }
                int distance = (int) ((ev.getY() - downY) / 2);
                if (dragMode == DRAG_DOWN) {
                    setOffset(Math.max(distance, 0));
                    headerView.setText(offset >= headerHeight ? "松开刷新" : "下拉刷新");
                } else {
                    setOffset(Math.min(distance, 0));
                    footerView.setText(-offset >= footerHeight ? "松开加载更多" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                int mode = dragMode;
                dragMode = DRAG_NONE;
                if (mode == DRAG_DOWN) {
                    if (release && offset >= headerHeight) {
                        beginRefresh();
                    } else {
                        hideHeader.run();
                    }
                } else if (mode == DRAG_UP) {
                    if (release && -offset >= footerHeight) {
                        beginLoadMore(false);
                    } else {
                        hideFooter.run();
                    }
                }
                return true;
            }
            default:
                return true;
        }
    }
}
