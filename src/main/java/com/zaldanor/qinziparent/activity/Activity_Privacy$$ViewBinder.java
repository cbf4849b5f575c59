/*
 * Binds Activity_Privacy's textView field to the privacy_text view, which the finder treats as
 * required, and clears the field again on unbind.
 */
package com.zaldanor.qinziparent.activity;

import android.view.View;

import com.zaldanor.qinziparent.R;

public class Activity_Privacy$$ViewBinder<T extends com.zaldanor.qinziparent.activity.Activity_Privacy> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.privacy_text, "field 'textView'");
    target.textView = finder.castView(view, R.id.privacy_text, "field 'textView'");
  }

  @Override public void unbind(T target) {
    target.textView = null;
  }
}
