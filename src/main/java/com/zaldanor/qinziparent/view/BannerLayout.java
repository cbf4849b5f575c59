/*
 * Shows a horizontally swiped set of pages, one ImageView per url, with dot indicators painted
 * over them and a timer that advances the page. The url list is shared by the adapter, the
 * auto-play runnable and the dot drawing, so setViewUrls notifies the adapter after changing it.
 * Auto-play runs on a main-looper handler and is armed only while the view is attached and holds
 * at least two urls. A touch down stops it and the end of the gesture re-arms it. Page changes
 * invalidate the layout so the dots redraw.
 */
package com.zaldanor.qinziparent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页活动轮播图: 每张图片一页, 图片经universal-image-loader载入, 每隔4秒自动翻到下一张(末张之后回到第一张),
 * 手指按住时暂停. 底部圆点标出当前页. 点击某张图时把它在url列表中的位置交给 {@link OnBannerItemClickListener}.
 */
public class BannerLayout extends RelativeLayout {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long AUTO_PLAY_INTERVAL = 4000;

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private final ViewPager viewPager;
    private final List<String> urls = new ArrayList<String>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Posting to the main looper keeps autoPlay on the UI thread, where the ViewPager may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float dotRadius;
    private final float dotSpace;
    private OnBannerItemClickListener onBannerItemClickListener;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; restartAutoPlay checks it so no
     * turn is scheduled for a view that is off screen.
     */
    private boolean attached;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (urls.size() > 1) {
                // Wraps around: with 3 urls, from page 2 next is (2 + 1) % 3 = 0, and the jump
                // back to 0 is made without animation so the pager does not sweep across every
                // page.
                int next = (viewPager.getCurrentItem() + 1) % urls.size();
                viewPager.setCurrentItem(next, next != 0);
            }
            // Reposts itself even when there is only one page, so the loop keeps going until
            // removeCallbacks stops it.
            handler.postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Dot radius 3.5dp and gap 8dp, converted to pixels with the screen density.
        dotRadius = 3.5f * density;
        dotSpace = 8 * density;
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new BannerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The dots are drawn by this layout, not by the pager, so the layout itself must
                // redraw to move the highlighted dot.
                invalidate();
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.onBannerItemClickListener = listener;
    }

    /**
     * 用这组图片地址重建轮播, 回到第一张. 空列表时没有任何页.
     */
    public void setViewUrls(List<String> viewUrls) {
        // Copies the list, so later changes to the caller's list are not seen here.
        urls.clear();
        urls.addAll(viewUrls);
        // Together with getItemPosition returning POSITION_NONE, this makes the pager throw away
        // every page and rebuild them for the new urls.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        invalidate();
        // Removes any pending turn first, so the full interval starts over from the new first
        // page.
        restartAutoPlay();
    }

    private void restartAutoPlay() {
        // Removing first means at most one autoPlay is queued, however often this is called.
        handler.removeCallbacks(autoPlay);
        if (attached && urls.size() > 1) {
            handler.postDelayed(autoPlay, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        // Stops the loop before detaching so the handler no longer calls into this view.
        handler.removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Handled in dispatchTouchEvent rather than onTouchEvent so the timer pauses even when the
        // pager or a page consumes the event.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Pauses the timer while a finger is down.
                handler.removeCallbacks(autoPlay);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                restartAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = urls.size();
        // With zero or one page no dots are drawn.
        if (count < 2) {
            return;
        }
        // Dots centred along the bottom edge; the current page's dot is opaque white.
        float totalWidth = count * dotRadius * 2 + (count - 1) * dotSpace;
        // Example: 3 dots with radius 7 and gap 16 give totalWidth 3 * 14 + 2 * 16 = 74; in a
        // 400px banner the first centre is at (400 - 74) / 2 + 7 = 170, and each next centre is
        // 30px further right.
        float x = (getWidth() - totalWidth) / 2 + dotRadius;
        // Dot centres sit four radii above the bottom edge.
        float y = getHeight() - dotRadius * 4;
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == current ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(x, y, dotRadius, dotPaint);
            x += dotRadius * 2 + dotSpace;
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is the ImageView itself, so the key returned by instantiateItem is
            // compared by identity.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the url list changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The listener field is read at click time, so a listener set after the pages were
            // built still gets clicks; position is the page's index in urls.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The image arrives asynchronously through the shared ImageLoader, with display
            // options from Utils.
            ImageLoader.getInstance().displayImage(urls.get(position), imageView, Utils.displayImageOptions(0), null);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem created for this position.
            container.removeView((View) object);
        }
    }
}
