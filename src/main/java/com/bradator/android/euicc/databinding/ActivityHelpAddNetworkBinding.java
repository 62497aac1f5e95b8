/*
 * View binding for the help-add-network layout. inflate loads the layout and hands the view to
 * bind. bind looks up six required children by ID and stores them, with the LinearLayout root, in
 * final fields. If any child is missing, binding stops with a NullPointerException naming that
 * child's resource, so the layout and this class must change together.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradator.android.euicc.R;

/**
 * A view binding class for the layout "activity_help_add_network.xml"
 * Contains a variable to define a "root" View {@link #getRoot()}
 */
public final class ActivityHelpAddNetworkBinding implements ViewBinding{
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final View downloadPreTwoLine;

  @NonNull
  public final ImageView insertIv;

  @NonNull
  public final TextView insertTv;

  @NonNull
  public final TextView problemTv;

  @NonNull
  public final TextView queryEidTv;

  @NonNull
  public final Toolbar toolbar;

  
  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private ActivityHelpAddNetworkBinding(@NonNull LinearLayout root,
      @NonNull View downloadPreTwoLine, @NonNull ImageView insertIv, @NonNull TextView insertTv,
      @NonNull TextView problemTv, @NonNull TextView queryEidTv, @NonNull Toolbar toolbar) {
    this.root = root;
    this.downloadPreTwoLine = downloadPreTwoLine;
    this.insertIv = insertIv;
    this.insertTv = insertTv;
    this.problemTv = problemTv;
    this.queryEidTv = queryEidTv;
    this.toolbar = toolbar;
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
  public static ActivityHelpAddNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpAddNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Always inflates detached; attaching is done by hand below so that the view returned is this
    // layout's root, not the parent.
    View view = inflater.inflate(R.layout.activity_help_add_network, root, false);
    // root must be non-null whenever attachToRoot is true, because addView is called on it.
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ActivityHelpAddNetworkBinding bind(@NonNull View rootView) {
    // When a lookup fails and the block is left, this still holds the ID of the child that was
    // missing.
    int id;
    // Labeled block in which each break jumps straight to the error path. The checks run in order,
    // so the first missing child is the one reported. For example, if insert_tv is absent, id ends
    // as R.id.insert_tv and the exception names it.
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

      id = R.id.insert_tv;
      TextView insertTv = ViewBindings.findChildViewById(rootView, id);
      if (insertTv == null) {
        break missingId;
      }

      id = R.id.problem_tv;
      TextView problemTv = ViewBindings.findChildViewById(rootView, id);
      if (problemTv == null) {
        break missingId;
      }

      id = R.id.query_eid_tv;
      TextView queryEidTv = ViewBindings.findChildViewById(rootView, id);
      if (queryEidTv == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityHelpAddNetworkBinding((LinearLayout) rootView, downloadPreTwoLine,
          insertIv, insertTv, problemTv, queryEidTv, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, e.g. "com.bradator.android.euicc:id/toolbar".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
