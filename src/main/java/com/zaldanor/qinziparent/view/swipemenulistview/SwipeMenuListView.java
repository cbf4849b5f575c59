/*
 * Makes a ListView whose rows can be dragged sideways to show a row of buttons. setAdapter wraps
 * the caller's adapter in MenuAdapter, which puts each row view into a MenuRow that holds that
 * view and its menu laid out just outside the row. The touch handlers decide once per gesture
 * whether it swipes, scrolls or is swallowed, then move the touched row by changing its
 * translation. touchState, touchRow and openRow are shared by the handlers and the rows, and
 * ACTION_DOWN must set downX, downY and startOffset before any move is read.
 */
package com.zaldanor.qinziparent.view.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 可侧滑出菜单的ListView(宝宝管理的左滑删除): 每行的菜单由 {@link SwipeMenuCreator} 建出.
 * 横向拖动一行把菜单拉出来, 拉出过半松手就停在打开处, 否则收回; 同时只开一行, 点别处先收起.
 * 点菜单项时回调 {@link OnMenuItemClickListener}, 返回 false 时菜单收回.
 * setSwipeDirection(1): 向左滑, 菜单在右边; setSwipeDirection(-1): 向右滑, 菜单在左边.
 */
public class SwipeMenuListView extends ListView {

    /**
     * position is the adapter position the row was last bound to in getView; index is the item's
     * place in the menu. Returning true keeps the menu open.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Every other value of swipeDirection counts as a right swipe, because setOffset and onLayout
     * only test for equality with this one.
     */
    private static final int DIRECTION_LEFT = 1;

    /**
     * Gesture states: NONE means no direction is chosen yet, SWIPE means the row follows the
     * finger, SCROLL leaves the rest of the gesture to the ListView, and EAT swallows the rest of
     * a gesture that only closed a menu.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;
    private static final int TOUCH_EAT = 3;

    private static final long ANIM_DURATION = 200;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;
    /**
     * Both axes are checked against this slop, in pixels, before a direction is chosen.
     */
    private final int touchSlop;

    private int touchState = TOUCH_NONE;
    private float downX;
    private float downY;
    /**
     * This is the touched row's offset at ACTION_DOWN, so dragging an open row carries on from
     * where it sits.
     */
    private float startOffset;
    /**
     * Null when the finger is on no MenuRow, and then no swipe can start.
     */
    private MenuRow touchRow;
    /**
     * The one row this list tracks as open. It is cleared when that row closes, is recycled, or
     * the swipe direction changes.
     */
    private MenuRow openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /**
     * The menu changes sides, so an open row snaps shut without animation, and requestLayout makes
     * onLayout place menus on the new side.
     */
    public void setSwipeDirection(int direction) {
        this.swipeDirection = direction;
        if (openRow != null) {
            openRow.close(false);
            openRow = null;
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row now comes back as a MenuRow, which rowAt and the touch code depend on.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * Turns the point into an adapter position and then into a child index. For example, position
     * 7 with first visible position 5 gives child 2. Views that are not MenuRows give null.
     */
    private MenuRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = TOUCH_NONE;
                touchRow = rowAt(downX, downY);
                // A touch anywhere but on the open row's menu closes that menu and goes no further.
                if (openRow != null && !(touchRow == openRow && openRow.menuContains(downX - openRow.getLeft()))) {
                    openRow.close(true);
                    openRow = null;
                    // Returning true keeps the down from the children, so the row under the finger
                    // gets no press or click. onTouchEvent then swallows events until UP or
                    // CANCEL.
                    touchState = TOUCH_EAT;
                    return true;
                }
                // On the open row's own menu the drag starts from its open offset. A tap there
                // goes on to the button through the normal dispatch.
                startOffset = touchRow != null ? touchRow.offset : 0;
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_NONE) {
                    detectDirection(ev);
                }
                // Once intercepted, the child gets ACTION_CANCEL and later moves come to
                // onTouchEvent.
                if (touchState == TOUCH_SWIPE) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Decides from the first movement past the touch slop whether the gesture swipes a row or scrolls. */
    private void detectDirection(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Vertical movement wins ties: with a slop of 8, dx 12 and dy 12 gives a scroll. SCROLL is
        // never re-tested in the same gesture, while an undecided state is tried again on the next
        // move.
        if (dy > touchSlop && dy >= dx) {
            touchState = TOUCH_SCROLL;
        } else if (dx > touchSlop && touchRow != null && touchRow.menuWidth() > 0) {
            touchState = TOUCH_SWIPE;
            if (touchRow.animator != null) {
                // A running open or close animation would otherwise overwrite the offset the
                // finger sets.
                touchRow.animator.cancel();
            }
            // Stops an enclosing parent from taking the horizontal drag away from the list.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (touchState == TOUCH_EAT) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = TOUCH_NONE;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Moves reach here directly when no child took the down, so direction must be
                // detected here as well as in onInterceptTouchEvent.
                if (touchState == TOUCH_NONE) {
                    detectDirection(ev);
                    if (touchState == TOUCH_SWIPE) {
                        // The list's own press and click for this gesture are dropped.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (touchState == TOUCH_SWIPE) {
                    // Total finger travel is added to the start offset. For example, a left-swipe
                    // row open at -100 with a 150 px menu, moved 40 to the right, gives -60;
                    // setOffset clamps the result to the range -150 to 0.
                    touchRow.setOffset(startOffset + ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_SWIPE) {
                    touchState = TOUCH_NONE;
                    // Past half the menu it opens. With a 150 px menu, an offset of 80 opens and
                    // 70 closes; CANCEL is decided the same way as UP.
                    if (Math.abs(touchRow.offset) > touchRow.menuWidth() / 2f) {
                        touchRow.open();
                        // Any other open row was already closed at ACTION_DOWN, so only this one
                        // is open now.
                        openRow = touchRow;
                    } else {
                        touchRow.close(true);
                        if (openRow == touchRow) {
                            openRow = null;
                        }
                    }
                    return true;
                }
                // Scroll and undecided gestures end here, and the next ACTION_DOWN starts a new
                // decision.
                touchState = TOUCH_NONE;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * One row: the adapter's view with the menu laid out just beyond its right edge (or left edge
     * for a right swipe). Swiping moves both sideways by the same offset.
     */
    private class MenuRow extends ViewGroup {

        /**
         * The adapter's view. setContent swaps it when the adapter returns a different view for a
         * recycled row.
         */
        private View content;
        private final LinearLayout menuView;
        private final SwipeMenu menu;
        /**
         * Set by getView each time the row is bound, and read when a button is clicked.
         */
        private int position;
        /**
         * Shared translation of content and menu: from -menuWidth to 0 for a left swipe, from 0 to
         * menuWidth for a right swipe.
         */
        private float offset;
        /**
         * The latest open or close animation. It is cancelled before a new one starts, on a jump
         * close, and when a drag takes over.
         */
        private ValueAnimator animator;

        /**
         * The menu is built once per MenuRow, so a recycled row keeps it for whatever position it
         * later shows. There is one button per item, in list order, each with its own width and
         * the full row height.
         */
        MenuRow(Context context, View content, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                menuView.addView(createItemView(context, items.get(i), i),
                        new LinearLayout.LayoutParams(items.get(i).getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
            setContent(content);
        }

        /**
         * The click handler reads position when the click happens, so a recycled row reports the
         * item it shows now. A null listener counts as false, so the menu closes.
         */
        private View createItemView(Context context, SwipeMenuItem item, final int index) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setBackground(item.getBackground());
            tv.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            tv.setTextColor(item.getTitleColor());
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        close(true);
                        if (openRow == MenuRow.this) {
                            openRow = null;
                        }
                    }
                }
            });
            return tv;
        }

        /**
         * The old content is removed first so the row never holds two content views.
         */
        void setContent(View newContent) {
            if (content != null) {
                removeView(content);
            }
            content = newContent;
            addView(content);
        }

        /**
         * Worked out from the items on each call, not from the measured view. For example, two
         * items of 90 give 180, and an empty menu gives 0.
         */
        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        /**
         * x is in row coordinates. For example, with a left swipe, a 720 px row and a fully open
         * 180 px menu, left = 720 - 180 = 540, so x from 540 up to 720 hits the menu.
         */
        boolean menuContains(float x) {
            float left = menuView.getLeft() + menuView.getTranslationX();
            return x >= left && x < left + menuView.getWidth();
        }

        /**
         * Clamps to the side of the current direction. For example, with max 180 and a left swipe,
         * -250 becomes -180 and 30 becomes 0; with a right swipe, 30 stays 30.
         */
        void setOffset(float value) {
            int max = menuWidth();
            if (swipeDirection == DIRECTION_LEFT) {
                offset = Math.max(-max, Math.min(0, value));
            } else {
                offset = Math.max(0, Math.min(max, value));
            }
            content.setTranslationX(offset);
            menuView.setTranslationX(offset);
        }

        void open() {
            animateTo(swipeDirection == DIRECTION_LEFT ? -menuWidth() : menuWidth());
        }

        /**
         * Cancelling first stops a running animation from moving the row again after it has jumped
         * to 0.
         */
        void close(boolean animate) {
            if (animate) {
                animateTo(0);
            } else {
                if (animator != null) {
                    animator.cancel();
                }
                setOffset(0);
            }
        }

        /**
         * Starts from the current offset, so a reversed animation carries on from where the last
         * one stopped. Each frame goes through setOffset and its clamp.
         */
        private void animateTo(float target) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(offset, target);
            animator.setDuration(ANIM_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int childHeight = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, childHeight));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            if (swipeDirection == DIRECTION_LEFT) {
                menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
            } else {
                menuView.layout(-menuView.getMeasuredWidth(), 0, 0, height);
            }
        }
    }

    /** Wraps the caller's adapter so that each of its rows comes inside a {@link MenuRow}. */
    private class MenuAdapter extends BaseAdapter {

        private final ListAdapter adapter;
        private final DataSetObserver observer;
        /**
         * The number of observers on this wrapper. The inner observer is registered on the wrapped
         * adapter only while this is above zero, and only once.
         */
        private int observerCount;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Passes the wrapped adapter's changes on to the list's observers on this wrapper.
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
        }

        @Override
        public void registerDataSetObserver(DataSetObserver o) {
            super.registerDataSetObserver(o);
            // Post-increment: only the step from 0 to 1 registers.
            if (observerCount++ == 0) {
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver o) {
            super.unregisterDataSetObserver(o);
            // Only the step from 1 to 0 unregisters.
            if (--observerCount == 0) {
                adapter.unregisterDataSetObserver(observer);
            }
        }

        /**
         * Counts, ids, view types and enabled states come straight from the wrapped adapter, so a
         * recycled MenuRow holds content of the view type the caller expects.
         */
        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
                if (openRow == row) {
                    openRow = null;
                }
                row.close(false);
            } else {
                View content = adapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(getContext(), content, menu);
            }
            row.position = position;
            return row;
        }
    }
}
