package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "activity_add_more.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityAddMoreBinding implements ViewBinding{
  /**
   * getRoot narrows ViewBinding's View return type to LinearLayout, so callers need no cast.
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
