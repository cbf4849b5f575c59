/*
 * Draws a row of title tabs above a ViewPager, highlights the tab of the current page and paints
 * an underline that follows the swipe. The pager listener feeds scroll with the page index plus
 * the swipe fraction and highlight with the selected page, then passes each event on to the
 * optional PageChangeListener. Tab width is the view width divided by visibleCount and is
 * recomputed in onMeasure. When there are more tabs than fit, scroll shifts the whole row with
 * scrollTo so the current tab stays in view. selected and scrollPosition keep the state, so size,
 * style and title changes can apply it again.
 */
package com.zaldanor.qinziparent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager上方的标签栏: 每个标题一格, 一屏显示 setItemCount 个格子, 多出的格子随翻页横向移动.
 * 当前页的标题用选中的字号和颜色, 下方一条同色短线随ViewPager的滑动跟着移动. 点击标题翻到那一页.
 * 标题可随时用 setTabItemTitles 换掉(如带数量的 "本周(12)").
 */
public class ViewPagerIndicator extends LinearLayout {

    /**
     * 翻页回调, 由指示器转发ViewPager的事件.
     */
    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Defaults: 3 tabs per screen, 15sp and 16sp text, and ARGB colours for normal and selected
     * titles.
     */
    private int visibleCount = 3;
    private int textSizeNormal = 15;
    private int textSizeSelected = 16;
    private int colorNormal = 0xff272727;
    private int colorSelected = 0xfff88866;

    private final List<String> titles = new ArrayList<String>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final float lineHeight;

    private ViewPager viewPager;
    private PageChangeListener pageChangeListener;
    private int selected;
    private float scrollPosition; // page index plus the swipe fraction

    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Example: halfway from page 1 to page 2 gives 1.5, which moves the underline and the
            // tab row by half a tab width.
            scroll(position + positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            highlight(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        lineHeight = 2 * context.getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from a previous pager so its events stop arriving.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerListener);
        }
        viewPager = pager;
        // pager must not be null here.
        viewPager.addOnPageChangeListener(pagerListener);
        highlight(viewPager.getCurrentItem());
        // Places the underline on the current page without waiting for the first scroll callback.
        scroll(viewPager.getCurrentItem());
    }

    /** 字号(sp): 普通标题和当前页标题. */
    public void setItemTextSize(int normal, int selectedSize) {
        textSizeNormal = normal;
        textSizeSelected = selectedSize;
        // Applies the new sizes to the tabs, keeping the stored selection.
        highlight(selected);
    }

    /** 颜色: 普通标题和当前页标题(下方短线同色). */
    public void setItemTextColor(int normal, int selectedColor) {
        colorNormal = normal;
        colorSelected = selectedColor;
        highlight(selected);
    }

    /** 一屏显示几个标题. */
    public void setItemCount(int count) {
        // Zero or negative counts become 1, which also keeps tabWidth from dividing by zero.
        visibleCount = count > 0 ? count : 1;
        requestLayout();
    }

    public void setTabItemTitles(List<String> tabTitles) {
        titles.clear();
        titles.addAll(tabTitles);
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // Copied into a final local so each click listener keeps its own tab index.
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setText(titles.get(i));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        // Only moves the pager; the highlight follows through the pager listener's
                        // onPageSelected.
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // Before the first layout getWidth() is 0, so this width comes from the screen width;
            // onMeasure replaces it with the measured width.
            addView(tv, new LayoutParams(tabWidth(getWidth()), LayoutParams.MATCH_PARENT));
        }
        // Without a pager the previous selection is kept.
        highlight(viewPager != null ? viewPager.getCurrentItem() : selected);
        scroll(selected);
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            // Without a pager only the tabs and the underline change.
            viewPager.setCurrentItem(item);
        }
        highlight(item);
        scroll(item);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    private int tabWidth(int width) {
        if (width <= 0) {
            // Falls back to the full screen width when the view has no size yet.
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Integer division: 1080px over 3 tabs gives 360px each, and any remainder pixels at the
        // right edge stay empty.
        return width / visibleCount;
    }

    private void highlight(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            boolean isSelected = i == position;
            tv.setTextColor(isSelected ? colorSelected : colorNormal);
            // Text size is set in sp, so it follows the user's font scale.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? textSizeSelected : textSizeNormal);
        }
        invalidate();
    }

    /**
     * Moves the underline to the fractional page position and, when there are more tabs than fit,
     * scrolls the tabs so that the current one stays in view (it sits in the second-to-last slot
     * once the start has been passed, until the last tab is reached).
     */
    private void scroll(float position) {
        scrollPosition = position;
        int tabWidth = tabWidth(getWidth());
        int count = getChildCount();
        int scrollX = 0;
        if (count > visibleCount && visibleCount > 1) {
            // Example with 5 tabs, 3 per screen and 360px tabs: position 0 gives first = -1,
            // clamped to 0; position 2 gives first = 1, so tab 2 sits in the middle slot and
            // scrollX is 360; positions 3 and 4 clamp to maxFirst = 2, so scrollX is 720.
            float first = position - (visibleCount - 2);
            float maxFirst = count - visibleCount;
            if (first < 0) {
                first = 0;
            } else if (first > maxFirst) {
                first = maxFirst;
            }
            scrollX = (int) (first * tabWidth);
        } else if (count > visibleCount) {
            scrollX = (int) (Math.min(position, count - 1) * tabWidth);
        }
        // The view's whole content is drawn in scrolled coordinates, so the tabs and the underline
        // move together.
        scrollTo(scrollX, 0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from this measure spec, so the tabs match the width being laid out in
        // this pass, not the previous one.
        int tabWidth = tabWidth(MeasureSpec.getSize(widthMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Set in place: the measure that follows picks the new width up.
            child.getLayoutParams().width = tabWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both the tab width and the scroll offset depend on the view width, so the stored
        // position is applied again.
        scroll(scrollPosition);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // Underline a third of a tab wide, centred under the (moving) current tab.
        int tabWidth = tabWidth(getWidth());
        float lineWidth = tabWidth / 3f;
        // Example: tabWidth 360 and scrollPosition 1.5 give a 120px line starting at 1.5 * 360 +
        // 120 = 660.
        float left = scrollPosition * tabWidth + (tabWidth - lineWidth) / 2;
        // The line is lineHeight (2dp) tall and rests on the bottom edge.
        lineRect.set(left, getHeight() - lineHeight, left + lineWidth, getHeight());
        linePaint.setColor(colorSelected);
        // A corner radius of half the height gives the line rounded ends.
        canvas.drawRoundRect(lineRect, lineHeight / 2, lineHeight / 2, linePaint);
    }
}
