package com.bradator.android.euicc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "bradator_title.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class BradatorTitleBinding implements ViewBinding{
  /**
   * Typed as plain View, so getRoot keeps ViewBinding's return type and callers must cast.
   */
  @NonNull
  private View root;

  /**
   * @return The root View for this layout.
   */
  
  @Override
  @NonNull
  public View getRoot() {
    return root;
  }
}
