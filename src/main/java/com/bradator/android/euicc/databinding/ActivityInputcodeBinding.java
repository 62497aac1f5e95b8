package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "activity_inputcode.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityInputcodeBinding implements ViewBinding{
  /**
   * Typed as LinearLayout so getRoot can override ViewBinding's View with a narrower return.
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
