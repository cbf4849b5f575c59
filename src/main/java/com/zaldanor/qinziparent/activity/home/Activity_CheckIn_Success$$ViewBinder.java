/*
 * Used by ButterKnife to wire Activity_CheckIn_Success. bind looks up four required views in
 * source and stores each one in the matching package-private field of target. The print and share
 * buttons both get debounced listeners that call target.onViewClicked, and that method tells them
 * apart by view id. unbind clears the same four fields.
 */
package com.zaldanor.qinziparent.activity.home;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zaldanor.qinziparent.R;

public class Activity_CheckIn_Success$$ViewBinder<T extends Activity_CheckIn_Success> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, with the given description, if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.btn_print, "field 'btnPrint' and method 'onViewClicked'");
    target.btnPrint = finder.castView(view, R.id.btn_print, "field 'btnPrint'");
    // DebouncingOnClickListener ignores rapid repeat taps, so a double tap triggers onViewClicked
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onViewClicked'");
    target.btnShare = finder.castView(view, R.id.btn_share, "field 'btnShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.root1, "field 'root1'");
    target.root1 = finder.castView(view, R.id.root1, "field 'root1'");
  }

  @Override
  public void unbind(T target) {
    // After unbind the fields are null, so the activity must not touch these views any more.
    target.listview = null;
    target.btnPrint = null;
    target.btnShare = null;
    target.root1 = null;
  }
}
