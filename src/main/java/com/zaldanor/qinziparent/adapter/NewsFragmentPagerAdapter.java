/*
 * Serves a fixed list of Fragments by position. FragmentPagerAdapter keeps the fragments it
 * creates in the FragmentManager, so getItem is asked for a position only when no fragment for it
 * exists yet.
 */
package com.zaldanor.qinziparent.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 登录页两个Fragment（账号登录、验证码登录）的适配器
 */
public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
