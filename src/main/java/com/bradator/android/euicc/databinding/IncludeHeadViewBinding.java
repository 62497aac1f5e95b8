package com.bradator.android.euicc.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "include_head_view.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class IncludeHeadViewBinding implements ViewBinding{
  /**
   * getRoot narrows ViewBinding's View to RelativeLayout, so callers need no cast.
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
