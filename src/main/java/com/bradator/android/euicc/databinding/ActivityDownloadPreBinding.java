package com.bradator.android.euicc.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "activity_download_pre.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityDownloadPreBinding implements ViewBinding{
  /**
   * getRoot returns RelativeLayout, narrowing ViewBinding's View so callers can use it directly.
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
