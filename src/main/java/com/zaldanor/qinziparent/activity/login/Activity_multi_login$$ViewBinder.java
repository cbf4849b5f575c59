/*
 * Connects the login activity's layout views to its fields and sends their clicks to one method.
 * bind looks up each required view by resource id in the source, casts it to the field's type and
 * stores it on the target. For eight of those views it also installs a debouncing click listener
 * that forwards to the target's onViewClicked. unbind clears all seventeen fields that bind
 * filled. bind has to run before the activity reads any of these fields, and unbind only once it
 * no longer needs them.
 */
package com.zaldanor.qinziparent.activity.login;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zaldanor.qinziparent.R;

/**
 * Generic over T, so the same binder serves the activity and any subclass of it; it keeps no state
 * of its own and writes every result into the target.
 */
public class Activity_multi_login$$ViewBinder<T extends Activity_multi_login> implements ButterKnife.ViewBinder<T> {
    public Activity_multi_login$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with an error naming the quoted field when the id is not in the
        // layout, so every view listed here must exist; castView then checks the view's type and
        // reports the same description on a mismatch.
        target.ivLogo = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_login_bg, "field 'ivLogo'"), R.id.iv_login_bg, "field 'ivLogo'");
        target.mRadioGroupContent = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.mRadioGroup_content, "field 'mRadioGroupContent'"), R.id.mRadioGroup_content, "field 'mRadioGroupContent'");
        target.mViewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.mViewPager, "field 'mViewPager'"), R.id.mViewPager, "field 'mViewPager'");
        // One local is reused for each view that gets both a field and a listener, so the listener
        // sits on the same instance that is stored in the field.
        View view;
        view = (View) finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
        target.btnLogin = (Button) finder.castView(view, R.id.btn_login, "field 'btnLogin'");
        // DebouncingOnClickListener ignores further clicks on debounced views until it re-enables
        // itself on the next main-thread pass, so a rapid double tap reaches onViewClicked once;
        // target is final so the anonymous class can capture it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All eight listeners call the same method, which tells the views apart by their
                // ids.
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_regist, "field 'btnRegist' and method 'onViewClicked'");
        target.btnRegist = (Button) finder.castView(view, R.id.btn_regist, "field 'btnRegist'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_foget_passord, "field 'btnFogetPassord' and method 'onViewClicked'");
        target.btnFogetPassord = (Button) finder.castView(view, R.id.btn_foget_passord, "field 'btnFogetPassord'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.iv_wechaticon, "field 'ivWechaticon' and method 'onViewClicked'");
        target.ivWechaticon = (ImageView) finder.castView(view, R.id.iv_wechaticon, "field 'ivWechaticon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.llLogo = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_logo, "field 'llLogo'"), R.id.ll_logo, "field 'llLogo'");
        target.llRootview = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_rootview, "field 'llRootview'"), R.id.ll_rootview, "field 'llRootview'");
        view = (View) finder.findRequiredView(source, R.id.tv_switchdomain, "field 'tvSwitchdomain' and method 'onViewClicked'");
        target.tvSwitchdomain = (TextView) finder.castView(view, R.id.tv_switchdomain, "field 'tvSwitchdomain'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.release_iv, "field 'releaseIv' and method 'onViewClicked'");
        target.releaseIv = (ImageView) finder.castView(view, R.id.release_iv, "field 'releaseIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.test_iv, "field 'testIv' and method 'onViewClicked'");
        target.testIv = (ImageView) finder.castView(view, R.id.test_iv, "field 'testIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // customEt is bound without a listener; only its text is read, when the custom server is
        // applied before a login.
        target.customEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.custom_et, "field 'customEt'"), R.id.custom_et, "field 'customEt'");
        view = (View) finder.findRequiredView(source, R.id.custom_iv, "field 'customIv' and method 'onViewClicked'");
        target.customIv = (ImageView) finder.castView(view, R.id.custom_iv, "field 'customIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.testLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.test_ll, "field 'testLl'"), R.id.test_ll, "field 'testLl'");
        // multiLoginImg gets no listener here because the activity attaches its own checkbox
        // toggle in onCreate, after bind has run.
        target.multiLoginImg = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.multiLoginImg, "field 'multiLoginImg'"), R.id.multiLoginImg, "field 'multiLoginImg'");
        target.multiLoginTxt = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.multiLoginTxt, "field 'multiLoginTxt'"), R.id.multiLoginTxt, "field 'multiLoginTxt'");
    }

    @Override
    public void unbind(T target) {
        target.ivLogo = null;
        target.mRadioGroupContent = null;
        target.mViewPager = null;
        target.btnLogin = null;
        target.btnRegist = null;
        target.btnFogetPassord = null;
        target.ivWechaticon = null;
        target.llLogo = null;
        target.llRootview = null;
        target.tvSwitchdomain = null;
        target.releaseIv = null;
        target.testIv = null;
        target.customEt = null;
        target.customIv = null;
        target.testLl = null;
        target.multiLoginImg = null;
        target.multiLoginTxt = null;
    }
}
