// Stand-in for XRefreshView's utils (com.andview.refreshview.utils), which no registry here
// serves: the height of the system status bar.
package com.andview.refreshview.utils;

import android.content.Context;

public class Utils {

    /** The status bar height in pixels, from the platform's status_bar_height dimension; 0 if none. */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
