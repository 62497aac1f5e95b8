package com.bradator.android.euicc.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout "contentview_edittext.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ContentviewEdittextBinding implements ViewBinding{
  /**
   * LinearLayout return type on getRoot spares callers a cast from ViewBinding's View.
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
