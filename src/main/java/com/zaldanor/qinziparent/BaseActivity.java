/*
 * Adds left-edge swipe-back on top of the network check and loading dialog of BaseNoSwipeActivity.
 * dispatchTouchEvent sees every touch before child views: a press that starts near the left edge
 * and lifts far enough to the right becomes a back press. swipeBack sets isSwipeBack before
 * calling onBackPressed, so subclass overrides can read it, and clears it again if the page stayed
 * open. onCreate must run first, because it sets the edge width and minimum distance from the
 * display metrics.
 */
package com.zaldanor.qinziparent;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

/**
 * 页面基类：BaseNoSwipeActivity 的网络检查、加载对话框，加上从屏幕左边缘向右滑动关闭页面（滑动返回）。
 * 滑动返回时 isSwipeBack 为 true，再走 onBackPressed，子类据此直接关闭而不弹保存提示。
 */
public class BaseActivity extends BaseNoSwipeActivity {

    /** 当前这次返回是否由滑动返回触发 */
    protected boolean isSwipeBack = false;

    //滑动返回：从左边缘按下的位置
    private float downX, downY;
    private boolean edgeDown;
    private int edgeSize;
    private int minDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The edge strip is 24dp converted to pixels, e.g. 72px at density 3.0; a press whose x is
        // beyond it is ignored for swipe-back.
        edgeSize = (int) (24 * dm.density);
        // A swipe must travel a third of the screen width, e.g. 360px on a 1080px-wide screen.
        minDistance = dm.widthPixels / 3;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                edgeDown = downX <= edgeSize;
                break;
            case MotionEvent.ACTION_UP:
                if (edgeDown) {
                    edgeDown = false;
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    // The swipe must also be mostly horizontal: dx 400 with dy 150 passes since
                    // 400 > 300, while dy 250 fails since 400 < 500.
                    if (dx >= minDistance && dx > 2 * dy) {
                        // 子控件收到取消，不会当作一次点击
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        swipeBack();
                        // The UP event itself is consumed, so no child view receives it after the
                        // cancel.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                edgeDown = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void swipeBack() {
        isSwipeBack = true;
        onBackPressed();
        // If onBackPressed left the page open, the flag is cleared so a later ordinary back press
        // is not mistaken for a swipe.
        if (!isFinishing()) {
            isSwipeBack = false;
        }
    }

    /**
     * 取字符串资源
     */
    public String getMsg(int resId) {
        return getResources().getString(resId);
    }
}
