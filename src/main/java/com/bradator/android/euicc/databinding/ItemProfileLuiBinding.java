package com.bradator.android.euicc.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "item_profile_lui.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ItemProfileLuiBinding implements ViewBinding{
  /**
   * ConstraintLayout root; getRoot returns that type, so callers can use it without casting from
   * View.
   */
  @NonNull
  private ConstraintLayout root;

  /**
   * @return The root View for this layout.
   */
  
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
