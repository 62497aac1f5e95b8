package com.bradator.android.euicc.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "activity_scanner.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityScannerBinding implements ViewBinding{
  /**
   * RelativeLayout type lets getRoot return the root without callers casting from View.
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
