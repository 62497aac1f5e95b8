package com.bradator.android.euicc.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "alert_layout.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class AlertLayoutBinding implements ViewBinding{
  /**
   * Typed as RelativeLayout so getRoot overrides ViewBinding's View with a narrower return.
   */
  @NonNull
  private RelativeLayout root;

  /**
   * @return The root View for this layout.
   */
  
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }
}
