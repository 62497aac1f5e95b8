/*
 * View binding for the insert-SIM layout. inflate creates the layout detached and passes it to
 * bind. bind finds five required children, including an IllustrationVideoView, and keeps them with
 * the LinearLayout root in final fields. bind throws a NullPointerException naming the first child
 * it cannot find, so the layout must keep every one of these IDs.
 */
package com.bradator.android.euicc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradator.android.euicc.R;
import com.bradator.android.euicc.widget.system.IllustrationVideoView;

/**
 * A view binding class for the layout "activity_insert_sim.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityInsertSimBinding implements ViewBinding{
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final View downloadPreTwoLine;

  @NonNull
  public final ImageView insertIv;

  @NonNull
  public final TextView insertText;

  @NonNull
  public final TextView insertTitle;

  @NonNull
  public final IllustrationVideoView simIllustration;

  
  /**
   * Reached only through bind, after each view has been found.
   */
  private ActivityInsertSimBinding(@NonNull LinearLayout root, @NonNull View downloadPreTwoLine,
      @NonNull ImageView insertIv, @NonNull TextView insertText, @NonNull TextView insertTitle,
      @NonNull IllustrationVideoView simIllustration) {
    this.root = root;
    this.downloadPreTwoLine = downloadPreTwoLine;
    this.insertIv = insertIv;
    this.insertText = insertText;
    this.insertTitle = insertTitle;
    this.simIllustration = simIllustration;
  }

  /**
   * @return The root View for this layout.
   */
  
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityInsertSimBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the result is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInsertSimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot is passed to the inflater as false and handled below, so the view returned is
    // always this layout's own root.
    View view = inflater.inflate(R.layout.activity_insert_sim, root, false);
    if (attachToRoot) {
      // Precondition: the parent must be non-null whenever attachToRoot is true.
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ActivityInsertSimBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order, and a break leaves id set to the failing ID. For example,
    // a missing sim_illustration reaches the throw with id equal to R.id.sim_illustration.
    missingId: {
      id = R.id.download_pre_two_line;
      View downloadPreTwoLine = ViewBindings.findChildViewById(rootView, id);
      if (downloadPreTwoLine == null) {
        break missingId;
      }

      id = R.id.insert_iv;
      ImageView insertIv = ViewBindings.findChildViewById(rootView, id);
      if (insertIv == null) {
        break missingId;
      }

      id = R.id.insert_text;
      TextView insertText = ViewBindings.findChildViewById(rootView, id);
      if (insertText == null) {
        break missingId;
      }

      id = R.id.insert_title;
      TextView insertTitle = ViewBindings.findChildViewById(rootView, id);
      if (insertTitle == null) {
        break missingId;
      }

      id = R.id.sim_illustration;
      // The lookup's generic result is cast to the declared type, so a view of another class under
      // this ID throws ClassCastException.
      IllustrationVideoView simIllustration = ViewBindings.findChildViewById(rootView, id);
      if (simIllustration == null) {
        break missingId;
      }

      return new ActivityInsertSimBinding((LinearLayout) rootView, downloadPreTwoLine, insertIv,
          insertText, insertTitle, simIllustration);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
