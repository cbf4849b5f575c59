package com.zaldanor.qinziparent.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamFileLoader;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * ImagePicker的图片加载器: 用Glide把本地图片文件按格子大小解码后显示.
 */
public class GlideImageLoader implements ImageLoader {

    private Context appContext;

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        appContext = activity.getApplicationContext();
        // The picker lists still images only, so the file is read as a stream (no video decoding).
        Glide.with(activity)
                .using(new StreamFileLoader(activity))
                .load(new File(path))
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Frees the decoded thumbnails once the picker screen closes.
        if (appContext != null) {
            Glide.get(appContext).clearMemory();
        }
    }
}
