/*
 * Wraps PopupWindow so that a MATCH_PARENT height, given in the constructor or in setHeight, is
 * remembered. Just before each drop-down show, that height is replaced with one measured from the
 * anchor.
 */
package com.zaldanor.qinziparent.dialog;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 在某个控件下方弹出的下拉窗口（首页切换宝宝、精品课程筛选）。
 * 高度为 MATCH_PARENT 时，从 Android 7.0 起 showAsDropDown 会盖住整个屏幕，
 * 这里把高度改成控件下沿到屏幕底部的距离，窗口只占控件下方的区域。
 */
public class CommonPopupWindow extends PopupWindow {

    /** 调用方要的高度是否为 MATCH_PARENT（铺满控件下方） */
    private boolean fillBelow;

    public CommonPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        fillBelow = height == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void setHeight(int height) {
        // Recorded before passing on, so a later show knows whether to resize.
        fillBelow = height == ViewGroup.LayoutParams.MATCH_PARENT;
        super.setHeight(height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        fitUnder(anchor);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        fitUnder(anchor);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    private void fitUnder(View anchor) {
        // Below API 24, or for any explicit height, the caller's height is used unchanged.
        if (Build.VERSION.SDK_INT >= 24 && fillBelow) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            // Calls super.setHeight so fillBelow stays true and the height is measured again on
            // every show, e.g. a 1920px screen with the anchor bottom at 300 gives 1620px.
            super.setHeight(screenHeight - rect.bottom);
        }
    }
}
