/*
 * Clips an image view's drawing to a circle when it is square and to a rounded rectangle
 * otherwise, and darkens the clipped area while the view is pressed. The clip path is rebuilt in
 * onSizeChanged and used on every onDraw. drawableStateChanged forces a redraw so the tint follows
 * the press state.
 */
package com.zaldanor.qinziparent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像和活动图片用的ImageView: 正方形时裁成圆形(头像), 其它比例裁成圆角矩形(活动图片);
 * 按下时(自身或随外层条目按下)蒙上一层半透明的暗色.
 */
public class MLImageView extends ImageView {

    private static final int PRESS_COLOR = 0x33000000;

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint pressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cornerRadius;

    public MLImageView(Context context) {
        this(context, null);
    }

    public MLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Corner radius of 6dp, in pixels.
        cornerRadius = 6 * context.getResources().getDisplayMetrics().density;
        pressPaint.setColor(PRESS_COLOR);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        rect.set(0, 0, w, h);
        if (w == h) {
            // The radius is half the side, so the circle touches all four edges.
            clipPath.addCircle(w / 2f, h / 2f, w / 2f, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to this count after drawing removes the clip again.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if (isPressed()) {
            // The tint is drawn through the same path, so it covers only the visible shape.
            canvas.drawPath(clipPath, pressPaint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
