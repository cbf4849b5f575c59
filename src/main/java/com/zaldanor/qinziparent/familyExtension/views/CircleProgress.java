/*
 * Draws a download progress ring. The constructor sets up paints scaled by screen density,
 * setMainProgress clamps the value and requests a redraw, and onDraw fits a circle to the smaller
 * padded side, then draws the background ring, the progress arc and the centred percentage.
 */
package com.zaldanor.qinziparent.familyExtension.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度圆环: 灰色底环上从12点钟方向顺时针画出已下载的百分比, 中间写出百分数.
 */
public class CircleProgress extends View {

    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;
    private int mainProgress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The stroke is 2 dp; at density 3 that is 6 pixels.
        strokeWidth = 2 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(0xffe5e5e5);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xffff9334);
        textPaint.setColor(0xffff9334);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(9 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** 进度, 0 到 100. */
    public void setMainProgress(int progress) {
        // Out-of-range values are clamped: −5 gives 0 and 150 gives 100.
        mainProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size is 30 dp. An exact spec uses the given size, an at-most spec uses the
        // smaller of 30 dp and the limit, and an unspecified spec uses 30 dp.
        int defaultSize = (int) (30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Half the stroke is subtracted so the ring's outer edge touches the content box instead
        // of being clipped: a 90 px box with a 6 px stroke gives radius 42.
        float radius = size / 2f - strokeWidth / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(oval, ringPaint);
        // The arc starts at −90°, which is 12 o'clock, and sweeps clockwise 3.6° per percent, so
        // 25% gives a 90° arc.
        canvas.drawArc(oval, -90, 360f * mainProgress / MAX, false, progressPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // drawText takes a baseline, so subtracting the average of ascent and descent puts the
        // text's visual middle on cy.
        canvas.drawText(mainProgress + "%", cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
