package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "item_ds.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ItemDsBinding implements ViewBinding{
  /**
   * Declared LinearLayout so getRoot overrides View with a narrower return type.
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
