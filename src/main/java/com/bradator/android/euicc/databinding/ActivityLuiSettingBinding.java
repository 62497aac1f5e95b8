package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "activity_lui_setting.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityLuiSettingBinding implements ViewBinding{
  /**
   * Declared as LinearLayout, which lets getRoot return a narrower type than View.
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
