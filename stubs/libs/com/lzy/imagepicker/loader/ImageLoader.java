// Stand-in for ImagePicker (com.lzy.imagepicker), which no registry here serves: how the picker's
// screen has its images drawn; the app hands in its own implementation (view.GlideImageLoader).
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {

    /** Shows the local image file at path in imageView, decoded at about width x height pixels. */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
