package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "activity_main.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityMainBinding implements ViewBinding{
  /**
   * getRoot's LinearLayout return type narrows ViewBinding's View, so callers skip the cast.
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
