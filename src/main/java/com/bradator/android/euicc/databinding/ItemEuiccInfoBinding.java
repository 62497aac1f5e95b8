package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "item_euicc_info.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ItemEuiccInfoBinding implements ViewBinding{
  /**
   * getRoot returns LinearLayout, narrowing ViewBinding's View so callers avoid a cast.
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
