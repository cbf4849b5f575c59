// Stand-in for Umeng share (com.umeng.socialize), which no registry here serves: a share's
// thumbnail, from a drawable resource or an image URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private int resId;
    private String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
