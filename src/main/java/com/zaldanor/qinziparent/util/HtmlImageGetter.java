/*
 * Supplies images to Html.fromHtml. Each img tag gets a wrapper drawable that is returned at once,
 * sized around a placeholder when one is given, while universal-image-loader fetches the bitmap in
 * the background. When the bitmap arrives it becomes the wrapper's inner drawable, the bounds are
 * scaled to the TextView's content width, and the text is set again so the layout picks up the new
 * size. Relative sources resolve against baseUrl, or through StringUtils.getPicPath when baseUrl
 * is null.
 */
package com.zaldanor.qinziparent.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Html.fromHtml的图片加载：每个<img>先放一个占位，再通过universal-image-loader加载，
 * 加载完后按TextView的宽度等比缩放并重新排版TextView。
 */
public class HtmlImageGetter implements Html.ImageGetter {

    private final Context context;
    private final TextView textView;
    private final String baseUrl;
    private final Drawable defaultDrawable;

    /**
     * @param baseUrl         相对的图片地址按它解析；为null时按StringUtils.getPicPath解析
     * @param defaultDrawable 加载中和加载失败时显示的图；为null时不显示
     */
    public HtmlImageGetter(Context context, TextView textView, String baseUrl, Drawable defaultDrawable) {
        this.context = context;
        this.textView = textView;
        this.baseUrl = baseUrl;
        this.defaultDrawable = defaultDrawable;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The same wrapper object is handed to Html now and filled in later, so the span keeps a
        // reference that the load callback can update.
        final UrlDrawable urlDrawable = new UrlDrawable();
        if (defaultDrawable != null) {
            setImage(urlDrawable, defaultDrawable, defaultDrawable.getIntrinsicWidth(), defaultDrawable.getIntrinsicHeight());
        }
        String url = getUrl(source);
        // An empty source returns the wrapper with only the placeholder, or with zero bounds and
        // nothing to draw when there is no placeholder.
        if (TextUtils.isEmpty(url)) {
            return urlDrawable;
        }
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            // On failure the wrapper keeps the placeholder, if there is one; nothing else is done.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Without a bitmap the placeholder stays, and the text is not laid out again.
                if (loadedImage == null) {
                    return;
                }
                Drawable drawable = new BitmapDrawable(context.getResources(), loadedImage);
                setImage(urlDrawable, drawable, loadedImage.getWidth(), loadedImage.getHeight());
                // 重新设置文字，让TextView按图片的新尺寸重新排版
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        return urlDrawable;
    }

    private String getUrl(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        // A source with a scheme skips baseUrl, and getPicPath returns it unchanged.
        if (baseUrl == null || source.contains("://")) {
            return StringUtils.getPicPath(source);
        }
        try {
            // Resolution works like a browser link: a path without a leading slash replaces the
            // last segment of baseUrl, and one with a leading slash starts from the host root.
            return new URL(new URL(baseUrl), source).toString();
        } catch (MalformedURLException e) {
            // A malformed baseUrl or source falls back to the raw source text.
            return source;
        }
    }

    /**
     * 图片宽度缩放到TextView的内容宽度（TextView还没有宽度时用屏幕宽度），高度等比
     */
    private void setImage(UrlDrawable urlDrawable, Drawable drawable, int width, int height) {
        int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Before the first layout, getWidth is 0, so the screen width is used instead.
        if (maxWidth <= 0) {
            maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        if (width <= 0 || height <= 0) {
            // With an unknown size the image spans the full width but has zero height, so it takes
            // no vertical space.
            width = maxWidth;
            height = 0;
        } else {
            // Example: an 800x600 bitmap with maxWidth 400 gives height 600*400/800 = 300, so
            // bounds are 400x300. The long cast stops height*maxWidth from overflowing int.
            height = (int) ((long) height * maxWidth / width);
            width = maxWidth;
        }
        drawable.setBounds(0, 0, width, height);
        urlDrawable.drawable = drawable;
        // The span takes its line height from the wrapper's bounds, while drawing goes to the
        // inner drawable, so both need the same bounds.
        urlDrawable.setBounds(0, 0, width, height);
    }

    /**
     * A BitmapDrawable with no bitmap of its own; it only forwards draw to whatever drawable
     * setImage last stored.
     */
    private static class UrlDrawable extends BitmapDrawable {
        /**
         * Null until setImage first runs; draw paints nothing until then.
         */
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
