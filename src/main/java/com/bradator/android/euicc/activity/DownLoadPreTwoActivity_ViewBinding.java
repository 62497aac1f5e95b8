/*
 * Wires the next button of DownLoadPreTwoActivity to its onClick through a debouncing listener,
 * and unbind removes that listener again.
 */
package com.bradator.android.euicc.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradator.android.euicc.R;

public class DownLoadPreTwoActivity_ViewBinding implements Unbinder {
  private DownLoadPreTwoActivity target;

  private View nextBtnView;

  @UiThread
  public DownLoadPreTwoActivity_ViewBinding(final DownLoadPreTwoActivity target, View source) {
    this.target = target;

    // Throws during construction if the layout has no download_next_btn view.
    nextBtnView = Utils.findRequiredView(source, R.id.download_next_btn, "method 'onClick'");
    nextBtnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A repeated unbind throws because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    nextBtnView.setOnClickListener(null);
    nextBtnView = null;
  }
}
