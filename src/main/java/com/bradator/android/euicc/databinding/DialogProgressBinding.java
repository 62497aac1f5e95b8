package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "dialog_progress.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class DialogProgressBinding implements ViewBinding{
  /**
   * getRoot returns this LinearLayout directly, narrower than ViewBinding's declared View type.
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
