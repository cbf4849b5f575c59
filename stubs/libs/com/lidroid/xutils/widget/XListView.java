// Stand-in for xUtils 2's XListView (com.lidroid.xutils.widget), which no registry here serves: a
// ListView with a pull-down refresh header (always list position 0) and a load-more footer.
package com.lidroid.xutils.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        /** A pull on the header has begun (the time of the last refresh may be shown). */
        void onPullRefreshTime();
    }

    private IXListViewListener listener;
    private final TextView header;
    private final TextView footer;
    private final int headerTrigger;
    private final int footerHeight;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    private boolean pulling;
    private float lastY = -1;
    private int scrollState = SCROLL_STATE_IDLE;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        headerTrigger = (int) (60 * density);
        footerHeight = (int) (48 * density);

        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(Color.GRAY);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight));
        footer.setText("查看更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);

        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            refreshing = false;
            pulling = false;
            setHeaderHeight(0);
        }
    }

    /**
     * Turns load-more on or off. When off, showNoMore leaves the footer saying that everything is
     * loaded; otherwise the footer is hidden.
     */
    public void setPullLoadEnable(boolean enable, boolean showNoMore) {
        pullLoadEnable = enable;
        loading = false;
        if (enable) {
            footer.setText("查看更多");
            setFooterHeight(footerHeight);
        } else if (showNoMore) {
            footer.setText("已经全部加载完毕");
            setFooterHeight(footerHeight);
        } else {
            setFooterHeight(0);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footer.setText("查看更多");
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        footer.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
    }

    private void setFooterHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) footer.getLayoutParams();
        lp.height = height;
        footer.setLayoutParams(lp);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnable && !refreshing && atTop()
                        && (dy > 0 || header.getLayoutParams().height > 0)) {
                    if (!pulling) {
                        pulling = true;
                        if (listener != null) {
                            listener.onPullRefreshTime();
                        }
                    }
                    int height = header.getLayoutParams().height + (int) (dy / 1.8f);
                    setHeaderHeight(height);
                    header.setText(height >= headerTrigger ? "松开刷新数据" : "下拉刷新");
                    setSelection(0);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (pulling) {
                    pulling = false;
                    if (header.getLayoutParams().height >= headerTrigger
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        refreshing = true;
                        setHeaderHeight(headerTrigger);
                        header.setText("正在刷新...");
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // the user scrolled the footer into sight
        if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
