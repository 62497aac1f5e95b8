package com.bradator.android.euicc.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "activity_download_esim.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityDownloadEsimBinding implements ViewBinding{
  /**
   * NestedScrollView root, so getRoot returns a scroll container that holds at most one direct
   * child.
   */
  @NonNull
  private NestedScrollView root;

  /**
   * @return The root View for this layout.
   */
  
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }
}
