/*
 * Looks up six views of an AboutActivity by resource id and stores them in its annotated fields,
 * and clears those fields again on unbind.
 */
package com.lanraren.fbaprint;

import android.view.View;

import butterknife.ButterKnife;

public class AboutActivity$$ViewBinder<T extends com.lanraren.fbaprint.AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The one local is reused for each lookup. findRequiredView fails with the given field
    // description if an id is missing, and castView converts the view to the field's type.
    View view;
    view = finder.findRequiredView(source, R.id.iv_hearderview_left_image, "field 'backImage'");
    target.backImage = finder.castView(view, R.id.iv_hearderview_left_image, "field 'backImage'");
    view = finder.findRequiredView(source, R.id.tv_headerview_left_text, "field 'tvHeaderviewLeftText'");
    target.tvHeaderviewLeftText = finder.castView(view, R.id.tv_headerview_left_text, "field 'tvHeaderviewLeftText'");
    view = finder.findRequiredView(source, R.id.tv_headerview_center_text, "field 'tvCenterText'");
    target.tvCenterText = finder.castView(view, R.id.tv_headerview_center_text, "field 'tvCenterText'");
    view = finder.findRequiredView(source, R.id.tv_headerview_connected, "field 'tvConnected'");
    target.tvConnected = finder.castView(view, R.id.tv_headerview_connected, "field 'tvConnected'");
    view = finder.findRequiredView(source, R.id.rl_heardveiw_left, "field 'rlHeardveiwLeft'");
    target.rlHeardveiwLeft = finder.castView(view, R.id.rl_heardveiw_left, "field 'rlHeardveiwLeft'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
  }

  /**
   * Nulls every field that bind set, so the target no longer holds these views.
   */
  @Override
  public void unbind(T target) {
    target.backImage = null;
    target.tvHeaderviewLeftText = null;
    target.tvCenterText = null;
    target.tvConnected = null;
    target.rlHeardveiwLeft = null;
    target.content = null;
  }
}
