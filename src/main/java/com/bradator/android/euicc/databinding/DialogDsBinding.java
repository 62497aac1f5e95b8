package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "dialog_ds.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class DialogDsBinding implements ViewBinding{
  /**
   * Declared LinearLayout so getRoot can return it with no cast from View.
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
