/*
 * Connects DelUserActivity's views to its fields by ID. Clicks on the back icon and both privacy
 * buttons go to onViewClicked through ButterKnife's debouncing listener, which drops rapid repeat
 * clicks. findRequiredView fails if an ID is missing from the layout, so bind must run after
 * setContentView. unbind clears the four fields.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zaldanor.qinziparent.R;

public class DelUserActivity$$ViewBinder<T extends com.zaldanor.qinziparent.activity.myself.DelUserActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string appears only in the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    // The title view is bound to a field but gets no click listener.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'ivTitle'");
    target.ivTitle = finder.castView(view, R.id.tv_title, "field 'ivTitle'");
    view = finder.findRequiredView(source, R.id.privacy_button_yes, "field 'privacy_button_yes' and method 'onViewClicked'");
    target.privacy_button_yes = finder.castView(view, R.id.privacy_button_yes, "field 'privacy_button_yes'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.privacy_button_no, "field 'privacy_button_no' and method 'onViewClicked'");
    target.privacy_button_no = finder.castView(view, R.id.privacy_button_no, "field 'privacy_button_no'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.ivBack = null;
    target.ivTitle = null;
    target.privacy_button_yes = null;
    target.privacy_button_no = null;
  }
}
