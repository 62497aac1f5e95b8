package com.bradator.android.euicc.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "activity_download_pre_two.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityDownloadPreTwoBinding implements ViewBinding{
  /**
   * RelativeLayout type lets getRoot override ViewBinding's View return with a narrower one.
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
