/*
 * Binds the pre-download screen's two click targets, the no-SIM row and the cancel button, to
 * DownLoadPreActivity.onClick through debouncing listeners; unbind later detaches both listeners
 * and drops the view references.
 */
package com.bradator.android.euicc.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradator.android.euicc.R;

public class DownLoadPreActivity_ViewBinding implements Unbinder {
  private DownLoadPreActivity target;

  private View dontHaveSimView;

  private View cancelBtnView;

  @UiThread
  public DownLoadPreActivity_ViewBinding(DownLoadPreActivity activity, View source) {
    this.target = activity;

    // findRequiredView throws if the inflated source has no view with this id, so both views must
    // exist in the layout.
    dontHaveSimView = Utils.findRequiredView(source, R.id.dont_have_sim_rl, "method 'onClick'");
    dontHaveSimView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    cancelBtnView = Utils.findRequiredView(source, R.id.download_cancel_btn, "method 'onClick'");
    cancelBtnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind call throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    dontHaveSimView.setOnClickListener(null);
    dontHaveSimView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
  }
}
