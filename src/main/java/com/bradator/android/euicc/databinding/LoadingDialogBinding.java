package com.bradator.android.euicc.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "loading_dialog.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class LoadingDialogBinding implements ViewBinding{
  /**
   * getRoot narrows the return type to RelativeLayout, so callers need no cast from View.
   */
  @NonNull
  private RelativeLayout root;

  /**
   * @return The root View for this layout.
   */
  
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }
}
