/*
 * Reuses MyPagerAdapter unchanged: one page per supplied View, in list order.
 */
package com.zaldanor.qinziparent.adapter;

import android.view.View;

import java.util.List;

/**
 * 引导页的适配器，每页一个事先建好的View
 */
public class IntroAdapter extends MyPagerAdapter {

    public IntroAdapter(List<View> mListViews) {
        super(mListViews);
    }
}
