package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "activity_lui.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityLuiBinding implements ViewBinding{
  /**
   * getRoot returns LinearLayout, narrowing ViewBinding's View so no cast is needed by callers.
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
