package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "dialog_common.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class DialogCommonBinding implements ViewBinding{
  /**
   * getRoot returns LinearLayout, a narrower type than the View ViewBinding requires.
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
