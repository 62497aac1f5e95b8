package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "activity_confirm_code.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityConfirmCodeBinding implements ViewBinding{
  /**
   * Declared as LinearLayout so getRoot can return the layout root without a cast.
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
