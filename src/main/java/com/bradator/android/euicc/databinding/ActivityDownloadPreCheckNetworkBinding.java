package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "activity_download_pre_check_network.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityDownloadPreCheckNetworkBinding implements ViewBinding{
  /**
   * Declared as LinearLayout; getRoot's narrowed return type lets callers skip a cast to
   * LinearLayout.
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
