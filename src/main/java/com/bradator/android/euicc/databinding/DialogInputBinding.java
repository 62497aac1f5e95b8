package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "dialog_input.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class DialogInputBinding implements ViewBinding{
  /**
   * Typed as LinearLayout; getRoot's return type narrows ViewBinding's View accordingly.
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
