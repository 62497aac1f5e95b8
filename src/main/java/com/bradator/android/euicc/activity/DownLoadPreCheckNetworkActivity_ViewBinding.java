/*
 * Binds the progress image and the tip text view into DownLoadPreCheckNetworkActivity's fields,
 * and unbind clears them again.
 */
package com.bradator.android.euicc.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradator.android.euicc.R;

public class DownLoadPreCheckNetworkActivity_ViewBinding implements Unbinder {
  private DownLoadPreCheckNetworkActivity target;

  @UiThread
  public DownLoadPreCheckNetworkActivity_ViewBinding(DownLoadPreCheckNetworkActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given type, so both fields
    // are non-null once construction succeeds.
    target.progressImg = Utils.findRequiredViewAsType(source, R.id.progress_img, "field 'progressImg'", ImageView.class);
    target.tipTv = Utils.findRequiredViewAsType(source, R.id.insert_title, "field 'tipTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownLoadPreCheckNetworkActivity target = this.target;
    // Calling unbind again throws, as target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressImg = null;
    target.tipTv = null;
  }
}
