package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "activity_euicc_info.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityEuiccInfoBinding implements ViewBinding{
  /**
   * getRoot returns this LinearLayout, a narrower type than the View ViewBinding declares.
   */
  @NonNull
  private LinearLayout root;

  /**
   * @return The root View for this layout.
   */
  
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }
}
