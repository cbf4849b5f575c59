/*
 * Generated Butter Knife binder that wires Activity_Share_Success's views. bind looks up each view
 * by id in source, casts it and assigns it straight to the target's field. The back button also
 * gets a click listener that calls onViewClicked. unbind clears every field it set. The
 * description strings are used only in the error raised when a required view is missing or of the
 * wrong type.
 */
package com.zaldanor.qinziparent.activity.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zaldanor.qinziparent.R;

public class Activity_Share_Success$$ViewBinder<T extends Activity_Share_Success> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_top, "field 'llTop'");
    target.llTop = finder.castView(view, R.id.ll_top, "field 'llTop'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.tv_line, "field 'tvLine'");
    target.tvLine = finder.castView(view, R.id.tv_line, "field 'tvLine'");
    view = finder.findRequiredView(source, R.id.iv_scan_code, "field 'ivScanCode'");
    target.ivScanCode = finder.castView(view, R.id.iv_scan_code, "field 'ivScanCode'");
    view = finder.findRequiredView(source, R.id.tv_schoolname, "field 'tvSchoolname'");
    target.tvSchoolname = finder.castView(view, R.id.tv_schoolname, "field 'tvSchoolname'");
    // The description names both the field and the method, because this one view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener drops rapid repeated taps, so onViewClicked is not called several
    // times in a burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.root1, "field 'root1'");
    target.root1 = finder.castView(view, R.id.root1, "field 'root1'");
  }

  @Override public void unbind(T target) {
    // Dropping the references stops the target from holding views after it is unbound.
    target.llTop = null;
    target.tvName = null;
    target.tvContent = null;
    target.listview = null;
    target.tvLine = null;
    target.ivScanCode = null;
    target.tvSchoolname = null;
    target.ivBack = null;
    target.root1 = null;
  }
}
