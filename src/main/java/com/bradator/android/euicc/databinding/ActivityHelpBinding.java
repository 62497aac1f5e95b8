package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "activity_help.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityHelpBinding implements ViewBinding{
  /**
   * getRoot narrows the return type to LinearLayout, so callers get the root without casting.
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
