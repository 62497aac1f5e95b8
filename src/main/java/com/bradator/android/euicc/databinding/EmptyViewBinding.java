package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "empty_view.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class EmptyViewBinding implements ViewBinding{
  /**
   * LinearLayout type lets getRoot return the root without callers casting from View.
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
