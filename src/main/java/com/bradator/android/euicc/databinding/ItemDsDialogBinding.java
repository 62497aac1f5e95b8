package com.bradator.android.euicc.databinding;

import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "item_ds_dialog.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ItemDsDialogBinding implements ViewBinding{
  /**
   * The root is itself a RadioButton, so the whole layout is one checkable view with no container.
   */
  @NonNull
  private RadioButton root;

  /**
   * @return The root View for this layout.
   */
  
  @Override
  @NonNull
  public RadioButton getRoot() {
    return root;
  }
}
