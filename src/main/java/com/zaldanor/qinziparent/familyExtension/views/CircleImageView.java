/*
 * Draws an image as a circle. onDraw turns the current drawable into a bitmap, builds a shader
 * whose matrix scales the bitmap to cover the padded content box and centres it, then paints only
 * the circle inscribed in that box. Nothing is cached, so every draw recomputes the matrix and
 * shader and redraws any drawable that is not a bitmap.
 */
package com.zaldanor.qinziparent.familyExtension.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(封面、作者头像、唱片): 图片按中心裁剪铺满, 只画出视图中间的圆.
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or when there is no image, nothing at all is drawn, because super.onDraw
        // is never called.
        if (drawable == null || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, contentWidth, contentHeight);
        if (bitmap == null) {
            return;
        }
        // Centre-crop the bitmap onto the content box, then paint only the inscribed circle.
        float scale = Math.max(contentWidth / (float) bitmap.getWidth(), contentHeight / (float) bitmap.getHeight());
        // Half the overflow goes to each side: dx = (100 − 200) / 2 = −50, which centres the crop.
        float dx = getPaddingLeft() + (contentWidth - bitmap.getWidth() * scale) / 2;
        float dy = getPaddingTop() + (contentHeight - bitmap.getHeight() * scale) / 2;
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        // In a box that is not square, the circle uses the shorter side and sits in the middle.
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        canvas.drawCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f, radius, bitmapPaint);
    }

    /**
     * A bitmap drawable gives its own bitmap; any other drawable (colours, fade-in transitions)
     * is drawn into a bitmap of its own size, or of the view's size when it has none.
     */
    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A colour drawable reports −1 for its size, so it is drawn at the view's content size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        return bitmap;
    }
}
