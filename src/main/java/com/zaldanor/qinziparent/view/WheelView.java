/*
 * Draws a vertical list of strings as a wheel: the row between the two divider lines is the
 * selection, and each row is drawn at its index times itemHeight, shifted up by scrollPos. While
 * dragging, touch moves scrollPos directly. On release a fling or a snap hands off to
 * scrollToPosition, which animates scrollPos to a whole row and then calls settle, which reports a
 * changed selection to the listener. itemHeight is the content height divided by 2 * offset + 1,
 * so offset rows fit on each side of the centre. scrollPos is kept between 0 and (items.size() -
 * 1) * itemHeight.
 */
package com.zaldanor.qinziparent.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器(与宝宝的关系、年龄段): 中间一行是选中项, 上下各显示 offset 行.
 * 拖动或甩动后停在最近的一行; 点上下的行也会滚到那一行. 选中项变化时回调
 * {@link OnWheelViewListener#onSelected}, selectedIndex 从 offset 起算(第一项为 offset).
 */
public class WheelView extends View {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /**
     * Duration in milliseconds of a snap or of a scroll started by a tap.
     */
    private static final int SNAP_DURATION = 250;

    private final List<String> items = new ArrayList<String>();
    /**
     * Rows shown above and below the centre row; the index passed to the listener is shifted by
     * this amount.
     */
    private int offset = 1;
    private OnWheelViewListener onWheelViewListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * 40dp row height, used to size the view when its height is not fixed.
     */
    private final int defaultItemHeight;
    private final float textSize;

    /**
     * Actual row height, derived from the view's height in onSizeChanged.
     */
    private int itemHeight;
    private int scrollPos; // pixels scrolled from the first item
    private int selectedPosition; // index into items
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;
    private float lastY;
    private float downY;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        defaultItemHeight = (int) (40 * density);
        itemHeight = defaultItemHeight;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        linePaint.setColor(0xffdddddd);
        // At least one pixel, so the divider lines stay visible on low-density screens.
        linePaint.setStrokeWidth(Math.max(1, density));
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /** 选中行上下各显示几行. */
    public void setOffset(int offset) {
        this.offset = offset;
        if (getHeight() > 0) {
            // Runs the size logic again because itemHeight depends on offset; the same width and
            // height are passed since only the row count changed.
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        requestLayout();
        invalidate();
    }

    /** 换成这组选项, 回到第一项. */
    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        if (animator != null) {
            animator.cancel();
        }
        // Resets the scroll directly, with no callback; settle reports only later moves away from
        // index 0.
        scrollPos = 0;
        selectedPosition = 0;
        requestLayout();
        invalidate();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.onWheelViewListener = listener;
    }

    private int displayCount() {
        // Example: offset 1 gives 3 rows, offset 2 gives 5.
        return offset * 2 + 1;
    }

    private int maxScroll() {
        // The scroll that puts the last item in the centre; 0 for an empty or one-item list.
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // resolveSize caps the wanted height at an AT_MOST limit. Example: offset 1 at density
            // 2 wants 80 * 3 = 240px plus padding.
            height = resolveSize(defaultItemHeight * displayCount() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: 240px of content with offset 1 gives 80px rows; max(1, ...) keeps itemHeight,
        // which later divides scrollPos, above zero.
        int newItemHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / displayCount());
        if (newItemHeight != itemHeight) {
            itemHeight = newItemHeight;
            if (animator != null) {
                animator.cancel();
            }
            // Keeps the same item centred under the new row height and drops any running
            // animation, whose pixel target used the old height.
            scrollPos = selectedPosition * itemHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Top of the centre row: the top padding plus offset full rows above it.
        int centerTop = getPaddingTop() + offset * itemHeight;
        int centerX = getWidth() / 2;
        // Lines above and below the selected row.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the text vertically in its row; fm.top is negative. Example: row 80, top -30,
        // bottom 8 give (80 - 8 + 30) / 2 = 51 below the row top.
        float baselineShift = (itemHeight - fm.bottom - fm.top) / 2;
        for (int i = 0; i < items.size(); i++) {
            int top = centerTop + i * itemHeight - scrollPos;
            // Skips rows that lie entirely above or below the view.
            if (top + itemHeight < 0 || top > getHeight()) {
                continue;
            }
            // Rows fade and shrink with their distance from the centre row.
            float distance = Math.abs(top - centerTop) / (float) itemHeight;
            boolean isCenter = distance < 0.5f;
            textPaint.setColor(isCenter ? 0xfff88866 : 0xff999999);
            textPaint.setAlpha((int) (255 * Math.max(0.3f, 1 - distance * 0.3f)));
            textPaint.setTextSize(isCenter ? textSize * 1.1f : textSize);
            canvas.drawText(items.get(i), centerX, top + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so an empty wheel does not take the gesture.
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running glide where it is, so the finger picks the wheel up at
                // its current spot.
                if (animator != null) {
                    animator.cancel();
                }
                lastY = downY = event.getY();
                dragging = false;
                // Keeps parent scroll containers from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Movement within touchSlop still counts as a tap; once past it, the rest of the
                // gesture is a drag.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving up (y decreasing) raises scrollPos, bringing later items to
                    // the centre; clamp keeps it in range.
                    scrollPos = clamp(scrollPos + (int) (lastY - y));
                    lastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity in pixels per second, capped at the system's maximum fling speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    // Positive means a downward swipe, which must move scrollPos toward 0, hence
                    // -velocity in the fling call.
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The scroller only works out where a fling of this speed comes to rest.
                        scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, maxScroll());
                        // Only the resting point and duration are used; forceFinished stops the
                        // scroller and the animator does the actual movement.
                        int end = scroller.getFinalY();
                        int duration = scroller.getDuration();
                        scroller.forceFinished(true);
                        // Example: a resting point of 530px with 80px rows is 6.625, which rounds
                        // to row 7.
                        scrollToPosition(Math.round(end / (float) itemHeight), duration);
                    } else {
                        snap();
                    }
                } else {
                    // A tap on a row above or below the centre scrolls to that row.
                    int row = (int) ((event.getY() - getPaddingTop()) / itemHeight) - offset;
                    scrollToPosition(Math.round(scrollPos / (float) itemHeight) + row, SNAP_DURATION);
                    performClick();
                }
                dragging = false;
                recycleTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancelled gesture still comes to rest on a whole row.
                snap();
                recycleTracker();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            // Set to null so the next touch obtains a fresh tracker.
            velocityTracker = null;
        }
    }

    private int clamp(int pos) {
        return Math.max(0, Math.min(maxScroll(), pos));
    }

    private void snap() {
        // Rounds to the nearest row: scrollPos 130 with 80px rows is 1.625, so row 2.
        scrollToPosition(Math.round(scrollPos / (float) itemHeight), SNAP_DURATION);
    }

    /** Glides to the row, slowing down towards it, and reports it once there. */
    private void scrollToPosition(int position, int duration) {
        // Clamps rows out of range, such as a tap below the last item.
        position = Math.max(0, Math.min(items.size() - 1, position));
        int target = position * itemHeight;
        if (animator != null) {
            animator.cancel();
        }
        // Already on the row: settles at once, since no animation would run to call settle.
        if (target == scrollPos) {
            settle();
            return;
        }
        animator = ValueAnimator.ofInt(scrollPos, target);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollPos = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Per-animation flag: a cancelled glide ends with onAnimationEnd too, and must not
            // report, because whatever cancelled it sets scrollPos or starts its own scroll.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    settle();
                }
            }
        });
        animator.start();
    }

    /** Called once the wheel rests on a row: reports a changed selection. */
    private void settle() {
        // Rounding turns the resting scroll into a row index.
        int position = Math.round(scrollPos / (float) itemHeight);
        if (position != selectedPosition) {
            selectedPosition = position;
            if (onWheelViewListener != null) {
                // The listener gets the row index plus offset, so with offset 1 the first item is
                // reported as 1, while the item text is looked up with the unshifted index.
                onWheelViewListener.onSelected(selectedPosition + offset, items.get(selectedPosition));
            }
        }
        invalidate();
    }
}
