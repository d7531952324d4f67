/*
 * Copies the views of the version screen into the fields of a VersionActivity, looking each one up
 * by resource id in source and casting it to that field's type. bind and unbind touch the same six
 * fields: bind fills them before the activity reads them, and unbind clears them afterwards.
 */
package com.lanraren.fbaprint;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class VersionActivity$$ViewBinder<T extends VersionActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout missing any of these ids fails here, with the quoted
   * field name in the error, instead of leaving a null field behind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_hearderview_left_image, "field 'ivImage'");
    target.ivImage = finder.castView(view, R.id.iv_hearderview_left_image, "field 'ivImage'");
    view = finder.findRequiredView(source, R.id.tv_headerview_left_text, "field 'tvHeaderviewLeftText'");
    target.tvHeaderviewLeftText = finder.castView(view, R.id.tv_headerview_left_text, "field 'tvHeaderviewLeftText'");
    view = finder.findRequiredView(source, R.id.tv_headerview_center_text, "field 'tvHeaderviewCenterText'");
    target.tvHeaderviewCenterText = finder.castView(view, R.id.tv_headerview_center_text, "field 'tvHeaderviewCenterText'");
    view = finder.findRequiredView(source, R.id.tv_headerview_connected, "field 'tvConnected'");
    target.tvConnected = finder.castView(view, R.id.tv_headerview_connected, "field 'tvConnected'");
    view = finder.findRequiredView(source, R.id.rl_heardveiw_left, "field 'rlHeardveiwLeft'");
    target.rlHeardveiwLeft = finder.castView(view, R.id.rl_heardveiw_left, "field 'rlHeardveiwLeft'");
    view = finder.findRequiredView(source, R.id.about_version_text, "field 'aboutVersionText'");
    target.aboutVersionText = finder.castView(view, R.id.about_version_text, "field 'aboutVersionText'");
  }

  /**
   * Setting the fields to null drops the activity's references to the views.
   */
  @Override public void unbind(T target) {
    target.ivImage = null;
    target.tvHeaderviewLeftText = null;
    target.tvHeaderviewCenterText = null;
    target.tvConnected = null;
    target.rlHeardveiwLeft = null;
    target.aboutVersionText = null;
  }
}
