package com.bradator.android.euicc.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradator.android.euicc.R;

/**
 * Connects the two click targets of the layout to the activity's onClick. Both use ButterKnife's
 * debouncing listener, so a second tap that arrives straight after the first is dropped.
 */
public class DownLoadPreActivity_ViewBinding implements Unbinder {
  private DownLoadPreActivity target;

  private View view;

  private View view2;

  @UiThread
  public DownLoadPreActivity_ViewBinding(DownLoadPreActivity activity, View source) {
    this.target = activity;

    view = Utils.findRequiredView(source, R.id.dont_have_sim_rl, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    view2 = Utils.findRequiredView(source, R.id.download_cancel_btn, "method 'onClick'");
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind may run only once. A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view.setOnClickListener(null);
    view = null;
    view2.setOnClickListener(null);
    view2 = null;
  }
}
