/*
 * Draws timed lyrics. parse reads a file into entries sorted by start time. buildLayouts wraps
 * each entry to the width and records its centre on one vertical axis. onDraw places every line
 * relative to offset, the axis position shown at the view's middle. updateTime, drags and the play
 * button all move offset, either directly or through the one ValueAnimator that smoothScrollTo
 * replaces each time. Layouts need a measured width, so until onSizeChanged builds them the view
 * behaves as if it has no lyrics.
 */
package com.zaldanor.qinziparent.familyExtension.views.lrcview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zaldanor.qinziparent.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词: 读入 .lrc 文件([mm:ss.xx]歌词, 一行可带多个时间标签), 按播放时间把当前句滚到中间并高亮.
 * 上下拖动歌词时中间出现时间线和播放按钮, 点播放按钮把中间那句的时间交给 {@link OnPlayClickListener},
 * 它返回 true 时歌词停在那句. 松手4秒后不操作, 时间线消失, 歌词回到正在播放的那句.
 * 没有歌词文件或文件里没有歌词时显示 "暂无歌词".
 */
public class LrcView extends View {

    /**
     * Called on the UI thread when the play button is released, with the start time in
     * milliseconds of the line nearest the middle.
     */
    public interface OnPlayClickListener {
        /** @return true when playback moved to time, so the lyrics stay on that line */
        boolean onPlayClick(long time);
    }

    private static final String EMPTY_TEXT = "暂无歌词";
    /**
     * Delay in milliseconds after the finger lifts before the timeline hides and the view scrolls
     * back to currentLine; a new touch cancels it.
     */
    private static final long TIMELINE_KEEP_TIME = 4000;
    private static final int SCROLL_DURATION = 400;
    /**
     * Minutes take 1 to 3 digits and seconds 1 or 2, with an optional 1 to 3 digit fraction after
     * '.' or ':', so [3:07], [03:07.5] and [103:07:250] all match.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    private static class LrcEntry {
        long time;
        String text;
        /**
         * Null until buildLayouts gets a positive width; drawing, touch and scrolling treat a null
         * first layout as no lyrics.
         */
        StaticLayout layout;
        float offset; // centre of this line, measured from the top of the first line
    }

    /**
     * Kept sorted by time; one text appears several times when its line carried several tags.
     */
    private final List<LrcEntry> entries = new ArrayList<LrcEntry>();
    private final TextPaint lrcPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path playPath = new Path();
    private final RectF playRect = new RectF();
    /**
     * The single running scroll, or null; stopScroll cancels it before anything else writes
     * offset.
     */
    private ValueAnimator animator;
    private final float dividerHeight;
    private final float sidePadding;
    private final float playSize;
    private final int touchSlop;
    private final int normalColor = 0xff999999;
    private final int currentColor = 0xfff88866;
    private final int timelineColor = 0xffcccccc;

    private OnPlayClickListener onPlayClickListener;
    /**
     * Index of the playing line; stays 0 while time is before the first line.
     */
    private int currentLine;
    private float offset; // content position shown at the vertical centre
    /**
     * Set from the first drag until hideTimeline runs or a play click succeeds; while it is set,
     * updateTime only moves the highlight.
     */
    private boolean showTimeline;
    private boolean touching;
    /**
     * Set once the current gesture passes touchSlop; only a gesture that never sets it can hit the
     * play button.
     */
    private boolean moved;
    private float downY;
    /**
     * Last Y seen in the drag; each move adds the difference to offset.
     */
    private float lastY;
    /**
     * Content width the layouts were built for; 0 forces the next buildLayouts to rebuild.
     */
    private int laidOutWidth;

    private final Runnable hideTimeline = new Runnable() {
        @Override
        public void run() {
            showTimeline = false;
            smoothScrollTo(currentLine);
        }
    };

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With density 3, the 16 dp paddings become 48 px and the 20 dp play size becomes 60 px.
        float density = context.getResources().getDisplayMetrics().density;
        dividerHeight = 16 * density;
        sidePadding = 16 * density;
        playSize = 20 * density;
        lrcPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics()));
        timePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
        timePaint.setStrokeWidth(density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.onPlayClickListener = listener;
    }

    /**
     * 读入歌词文件, 从第一句开始显示. 文件不存在或读不出歌词时显示 "暂无歌词".
     */
    public void loadLrc(File lrcFile) {
        // A stale timer or animation would otherwise write offsets that belong to the old lyrics.
        removeCallbacks(hideTimeline);
        stopScroll();
        entries.clear();
        entries.addAll(parse(lrcFile));
        // Forces a rebuild at an unchanged width, since the texts are new.
        laidOutWidth = 0;
        currentLine = 0;
        showTimeline = false;
        buildLayouts();
        // Centres the first line at once; before the view has a width every offset is still 0, and
        // onSizeChanged recentres later.
        offset = entries.isEmpty() ? 0 : entries.get(0).offset;
        invalidate();
    }

    /**
     * 播放到 time 毫秒: 当前句换成开始时间不晚于它的最后一句, 并滚到中间(拖动歌词时只换高亮).
     */
    public void updateTime(long time) {
        if (entries.isEmpty()) {
            return;
        }
        int line = findLine(time);
        if (line != currentLine) {
            currentLine = line;
            // While the finger is down or the timeline is up, the user's position wins and only
            // the highlight changes.
            if (!showTimeline && !touching) {
                smoothScrollTo(line);
            }
            invalidate();
        }
    }

    /**
     * Linear scan that relies on the sort: it stops at the first later start. With starts 5000,
     * 15000 and 30000, time 20000 returns 1, and time 2000 returns 0.
     */
    private int findLine(long time) {
        int line = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).time <= time) {
                line = i;
            } else {
                break;
            }
        }
        return line;
    }

    /**
     * Returns an empty list for a null or missing file, or when reading fails; lines with no
     * leading tag or no text are dropped.
     */
    private static List<LrcEntry> parse(File file) {
        List<LrcEntry> list = new ArrayList<LrcEntry>();
        if (file == null || !file.exists()) {
            return list;
        }
        BufferedReader reader = null;
        try {
            // Charset name comes from Utils.getFileIncode, and UTF-8 is used when that returns
            // null.
            String charset = Utils.getFileIncode(file);
            if (charset == null) {
                charset = "UTF-8";
            }
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            String line;
            while ((line = reader.readLine()) != null) {
                // A byte order mark left at the front would sit before the first tag, and the tag
                // loop would then not match at position 0.
                line = line.replace("\uFEFF", "").trim();
                Matcher m = TIME_TAG.matcher(line);
                List<Long> times = new ArrayList<Long>();
                int textStart = 0;
                // All time tags at the start of the line share the text after them.
                while (m.find() && m.start() == textStart) {
                    long min = Long.parseLong(m.group(1));
                    long sec = Long.parseLong(m.group(2));
                    long ms = 0;
                    String fraction = m.group(3);
                    if (fraction != null) {
                        ms = Long.parseLong(fraction);
                        // One digit counts tenths and two count hundredths, so "5" and "50" both
                        // become 500 ms, while "050" stays 50 ms.
                        if (fraction.length() == 1) {
                            ms *= 100;
                        } else if (fraction.length() == 2) {
                            ms *= 10;
                        }
                    }
                    // [01:02.5] gives 60000 + 2000 + 500 = 62500 ms.
                    times.add(min * 60000 + sec * 1000 + ms);
                    // The next tag must start exactly where this one ended, so a tag after a space
                    // or after text stays inside the text.
                    textStart = m.end();
                }
                String text = line.substring(textStart).trim();
                if (times.isEmpty() || text.length() == 0) {
                    continue;
                }
                // [00:10][00:50]chorus gives two entries, at 10000 and 50000, with the same text.
                for (Long t : times) {
                    LrcEntry entry = new LrcEntry();
                    entry.time = t;
                    entry.text = text;
                    list.add(entry);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Dropping the partial result makes the view show the empty text rather than part of
            // the song; this also covers an unknown charset name.
            list.clear();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Puts entries from repeated tags into time order; Collections.sort is stable, so equal
        // times keep file order.
        Collections.sort(list, new Comparator<LrcEntry>() {
            @Override
            public int compare(LrcEntry a, LrcEntry b) {
                return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
            }
        });
        return list;
    }

    /** Wraps each line to the view's width and works out where each line's centre sits. */
    private void buildLayouts() {
        // Leaves room for padding and one play-button column on each side; at 1080 px wide and
        // density 3 this is 1080 - 96 - 120 = 864 px.
        int width = (int) (getWidth() - sidePadding * 2 - playSize * 2);
        if (width <= 0 || width == laidOutWidth) {
            return;
        }
        laidOutWidth = width;
        float y = 0;
        for (LrcEntry entry : entries) {
            entry.layout = new StaticLayout(entry.text, lrcPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            // With heights 60 and 120 and a 48 px divider, the centres are 30 and 60 + 48 + 60 =
            // 168.
            entry.offset = y + entry.layout.getHeight() / 2f;
            y += entry.layout.getHeight() + dividerHeight;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildLayouts();
        if (!entries.isEmpty()) {
            // The offsets were just rebuilt, so an animation aimed at an old offset is dropped and
            // the current line is placed at the middle at once.
            stopScroll();
            offset = entries.get(currentLine).offset;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        if (entries.isEmpty() || entries.get(0).layout == null) {
            lrcPaint.setColor(normalColor);
            lrcPaint.setTextAlign(Paint.Align.CENTER);
            // Subtracting half of descent plus ascent (ascent is negative) centres the glyphs on
            // centerY.
            canvas.drawText(EMPTY_TEXT, getWidth() / 2f, centerY - (lrcPaint.descent() + lrcPaint.ascent()) / 2, lrcPaint);
            lrcPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        // Worked out once per frame, for the timeline's time and for the colour of the middle
        // line.
        int centerLine = centerLine();
        if (showTimeline) {
            // Timeline across the middle, the centre line's time on the left, a play button on the right.
            timePaint.setColor(timelineColor);
            canvas.drawLine(sidePadding + playSize * 2, centerY, getWidth() - sidePadding - playSize * 2, centerY, timePaint);
            timePaint.setColor(normalColor);
            timePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(formatTime(entries.get(centerLine).time), sidePadding / 2,
                    centerY - (timePaint.descent() + timePaint.ascent()) / 2, timePaint);
            float left = getWidth() - sidePadding - playSize;
            // The touch box spans a full play size above and below, half a size left of the
            // triangle and one and a half to the right; onTouchEvent tests against the box from
            // the last drawn frame.
            playRect.set(left - playSize / 2, centerY - playSize, left + playSize * 1.5f, centerY + playSize);
            playPath.reset();
            playPath.moveTo(left, centerY - playSize / 2);
            playPath.lineTo(left, centerY + playSize / 2);
            // A tip at 0.87 of the side length makes the triangle close to equilateral.
            playPath.lineTo(left + playSize * 0.87f, centerY);
            playPath.close();
            timePaint.setColor(currentColor);
            canvas.drawPath(playPath, timePaint);
        }
        // Left edge matches the width from buildLayouts, so the margins are equal on both sides
        // and centred text stays centred.
        float x = sidePadding + playSize;
        for (int i = 0; i < entries.size(); i++) {
            LrcEntry entry = entries.get(i);
            // When offset equals entry.offset, this line's centre falls on centerY.
            float top = centerY - offset + entry.offset - entry.layout.getHeight() / 2f;
            if (top > getHeight() || top + entry.layout.getHeight() < 0) {
                continue;
            }
            // The playing line gets currentColor; while the timeline shows, the middle line gets a
            // fixed colour of its own.
            lrcPaint.setColor(i == currentLine ? currentColor : (showTimeline && i == centerLine ? 0xff666666 : normalColor));
            canvas.save();
            canvas.translate(x, top);
            entry.layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Finds the entry whose centre is nearest offset; on a tie the earlier line wins, because the
     * test is strict.
     */
    private int centerLine() {
        int line = 0;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < entries.size(); i++) {
            float d = Math.abs(entries.get(i).offset - offset);
            if (d < best) {
                best = d;
                line = i;
            }
        }
        return line;
    }

    /**
     * 62500 ms gives 62 s and "01:02"; the fraction is cut off, not rounded.
     */
    private static String formatTime(long time) {
        long seconds = time / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (entries.isEmpty() || entries.get(0).layout == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the pending hide but keeps showTimeline, so a tap right after a drag can
                // still reach the play button.
                removeCallbacks(hideTimeline);
                stopScroll();
                touching = true;
                moved = false;
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                    showTimeline = true;
                    // A vertical drag belongs to the lyrics, not to the pager around them.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (moved) {
                    // Moving the finger up makes lastY - y positive, which raises offset and
                    // brings later lines to the middle.
                    offset += lastY - event.getY();
                    float min = entries.get(0).offset;
                    float max = entries.get(entries.size() - 1).offset;
                    // Clamped so the middle never goes past the first or last line's centre.
                    offset = Math.max(min, Math.min(max, offset));
                    lastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (!moved && showTimeline && playRect.contains(event.getX(), event.getY())) {
                    int line = centerLine();
                    // With no listener, or a false return, handling falls through and the timeline
                    // hides after the usual delay.
                    if (onPlayClickListener != null && onPlayClickListener.onPlayClick(entries.get(line).time)) {
                        showTimeline = false;
                        currentLine = line;
                        // Unlike hideTimeline, this makes the chosen line current before scrolling
                        // to it.
                        smoothScrollTo(line);
                        return true;
                    }
                }
                if (showTimeline) {
                    postDelayed(hideTimeline, TIMELINE_KEEP_TIME);
                } else {
                    smoothScrollTo(currentLine);
                }
                if (!moved) {
                    // Only taps are reported as clicks, so click listeners do not fire when a drag
                    // ends.
                    performClick();
                }
                break;
            // A cancelled gesture ends like a release, but with no play click and no performClick.
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (showTimeline) {
                    postDelayed(hideTimeline, TIMELINE_KEEP_TIME);
                } else {
                    smoothScrollTo(currentLine);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Cancels any earlier animation first, so two animators never write offset together, then
     * moves from the current offset to the line's centre.
     */
    private void smoothScrollTo(int line) {
        stopScroll();
        if (entries.isEmpty() || entries.get(0).layout == null) {
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(offset, entries.get(line).offset);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopScroll() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the delayed hide and the animator, so neither touches the view after it leaves the
        // window.
        removeCallbacks(hideTimeline);
        stopScroll();
        super.onDetachedFromWindow();
    }
}
