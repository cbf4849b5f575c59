/*
 * Shows a swipeable introduction of three full-screen images with a row of indicator dots, and
 * reports back to the caller whether the user chose to continue. initViewPage builds the pages and
 * sets mViewCount, which initView then uses to wire up exactly that many dots, so the two must run
 * in that order. Page changes and dot taps both go through setCurPoint, which keeps mCurSel and
 * the dots in step. The enter button or Back finishes with RESULT_OK and an "enter" extra of true
 * or false.
 */
package com.zaldanor.qinziparent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.Activity_WebView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.IntroAdapter;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Activity_Guide extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private TextView gogogo;
    private LinearLayout ll_gogogo;
    // 隐私政策
    private TextView tv_privacy_agreement;
    /**
     * One page per entry; the array length becomes mViewCount, so adding an image here adds a page
     * and needs one more dot in the layout.
     */
    private int[] viewBackground = new int[]{R.mipmap.linkpage_01,
            R.mipmap.linkpage_02, R.mipmap.linkpage_03
    };
    private ViewPager mViewPager;
    private IntroAdapter mPageAdapter;
    private List<View> mListViews;
    private int mViewCount;
    /**
     * Index of the dot currently shown as disabled, which marks the selected page; starts at 0.
     */
    private int mCurSel;
    private ImageView[] mImageViews;
    private LinearLayout linearLayout;
    boolean mLeft = false;
    boolean mRight = false;
    private boolean isChecked=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        setContentView(R.layout.introactivity);

        initViewPage();
        initView();
    }

    private void initViewPage() {
        // 将要分页显示的View装入数组中
        LayoutInflater mLi = getLayoutInflater();
        mListViews = new ArrayList<>();
        mViewCount = viewBackground.length;
        for (int id : viewBackground) {
            // Each page is a fresh inflation of the same frame layout with only its image
            // replaced.
            View item = mLi.inflate(R.layout.intro_framelayout, null);
            ((ImageView) item.findViewById(R.id.ivpage)).setImageResource(id);
            mListViews.add(item);
        }

        // 创建适配器
        mPageAdapter = new IntroAdapter(mListViews);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // 绑定适配器
        mViewPager.setAdapter(mPageAdapter);
        // 设置监听
        mViewPager.setOnPageChangeListener(this);
    }

    private void initView() {
        gogogo = (TextView) findViewById(R.id.gogogo);
        ll_gogogo = (LinearLayout) findViewById(R.id.ll_gogogo);
        tv_privacy_agreement = (TextView) findViewById(R.id.tv_privacy_agreement);
        // Opens the user agreement and privacy policy in the web view screen, with a back button
        // and a fixed title.
        tv_privacy_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_Guide.this, Activity_WebView.class);
                intent.putExtra("url", "http://cdn.app.example/otms/qzyAgreement.html");
                intent.putExtra("showBack", true);
                intent.putExtra("title", "用户协议和隐私政策");
                startActivity(intent);
            }
        });

        gogogo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                gohome();
            }
        });

        linearLayout = (LinearLayout) findViewById(R.id.llayout);
        mImageViews = new ImageView[mViewCount];
        // Takes the first mViewCount children of the dot container, so that layout must hold at
        // least that many ImageView children; each dot's tag is its page index, read back in
        // onClick.
        for (int i = 0; i < mViewCount; i++) {
            mImageViews[i] = (ImageView) linearLayout.getChildAt(i);
            mImageViews[i].setEnabled(true);
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setTag(i);
        }
        mCurSel = 0;
        // The selected dot is marked by being disabled, so dot 0 starts disabled and the others
        // enabled.
        mImageViews[mCurSel].setEnabled(false);
    }

    /**
     * 设置显示的View
     */
    private void setCurView(int position) {
        // Out-of-range positions are ignored rather than passed to the pager.
        if (position < 0 || position >= mViewCount) {
            return;
        }
        mViewPager.setCurrentItem(position);
    }

    /**
     * 设置ponit状态
     */
    private void setCurPoint(int index) {
        // Also returns early when index is already selected. Example: with mCurSel 0 and index 2,
        // dot 0 is re-enabled, dot 2 disabled and mCurSel becomes 2.
        if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
            return;
        }
        mImageViews[mCurSel].setEnabled(true);
        mImageViews[index].setEnabled(false);
        mCurSel = index;
    }

    /**
     * point点击事件
     */
    @Override
    public void onClick(View v) {
        // The tag set in initView gives the page index of the tapped dot.
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurPoint(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(3==state){
            mLeft = false;
            mRight = false;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

        // Runs on every scroll callback: arg0 is the leftmost visible page, whose dot gets the
        // highlight image while all others get the plain one.
        for (int i = 0; i < mImageViews.length; i++) {
            if (i == arg0) {
                mImageViews[i].setImageDrawable(getResources().getDrawable(R.mipmap.carousel_hover));
            } else {
                mImageViews[i].setImageDrawable(getResources().getDrawable(R.mipmap.carousel));
            }
        }

        // Index 2 is the last of the three pages; there the dots are hidden and the enter button
        // shown, and on any other page the reverse.
        if(arg0 == 2){
            ll_gogogo.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
        }else{
            ll_gogogo.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
        }

    }

    private void gohome() {
        // 保存当前版本号
        int code = Utils.getVersionCode(Activity_Guide.this);
        SharedPerUtil.getInstanse().setVersionCode(code);

        // Returns the launching intent itself with enter set to true, so the caller goes on to
        // login or the main screen.
        Intent localIntent = getIntent();
        localIntent.putExtra("enter",true);
        setResult(RESULT_OK, localIntent);
        finish();
    }

    @Override
    public void onPageSelected(int arg0) {
        setCurPoint(arg0);
    }

    @Override
    public void onBackPressed() {
        // Back reports enter as false; the caller then finishes without opening the next screen.
        Intent localIntent = getIntent();
        localIntent.putExtra("enter",false);
        setResult(RESULT_OK, localIntent);
        finish();
    }
}
