/*
 * Cycles a column of one-line text views upward, showing one at a time: each new item slides in
 * from below while the old one slides out at the top. A main-looper handler posts the flip
 * runnable every three seconds, but only while the view is attached to a window and holds at least
 * two children. startWithList, attach and detach each clear any pending flip before deciding
 * whether to post again.
 */
package com.zaldanor.qinziparent.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.List;

/**
 * 首页公告标题的上下滚动: 每条标题一行, 每隔3秒由下向上换到下一条, 最后一条之后回到第一条.
 * 只有一条时静止显示. 点击交给外层的公告栏处理.
 */
public class MarqueeView extends ViewAnimator {

    private static final long INTERVAL = 3000;
    /**
     * Slide duration in milliseconds, shorter than INTERVAL so one slide finishes before the next
     * one starts.
     */
    private static final int ANIM_DURATION = 500;

    private final Context mContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean attached;

    private final Runnable flip = new Runnable() {
        @Override
        public void run() {
            // showNext wraps from the last child back to the first.
            showNext();
            handler.postDelayed(this, INTERVAL);
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Incoming view starts one full own height below its place (y from 1 to 0) and slides up
        // into place.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIM_DURATION);
        // Outgoing view moves from its place to one own height above it (y from 0 to -1).
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
        out.setDuration(ANIM_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * 换成这组标题, 从第一条开始滚动. 之前的标题全部去掉.
     */
    public void startWithList(List<String> notices) {
        // Cancelled before the children change so a pending flip never runs against the old list.
        handler.removeCallbacks(flip);
        removeAllViews();
        for (String notice : notices) {
            addView(createTextView(notice), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        startFlipping();
    }

    private void startFlipping() {
        handler.removeCallbacks(flip);
        // With zero or one notice there is nothing to flip to, so no timer is posted.
        if (attached && getChildCount() > 1) {
            handler.postDelayed(flip, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startFlipping();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(flip);
        super.onDetachedFromWindow();
    }

    private TextView createTextView(String text) {
        TextView tv = new TextView(mContext);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv.setSingleLine(true);
        // Long titles are cut at the end with an ellipsis.
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(0xff425570);
        tv.setText(text);
        return tv;
    }
}
