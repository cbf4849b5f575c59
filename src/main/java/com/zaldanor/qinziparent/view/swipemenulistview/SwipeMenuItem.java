/*
 * Holds the look of one menu button, and SwipeMenuListView reads every field when it builds that
 * button's TextView. A title size of zero or less leaves the TextView's default size.
 */
package com.zaldanor.qinziparent.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑动菜单里的一个按钮: 背景、宽度(px)、文字、字号(sp)和文字颜色.
 */
public class SwipeMenuItem {

    private Drawable background;
    /**
     * In pixels: the button gets exactly this width, and the list adds up all widths to get how
     * far a row can be swiped.
     */
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
