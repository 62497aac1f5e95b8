/*
 * Binds LUIActivity's toolbar, EID text and profile list fields to views found in the source view,
 * and sends clicks on the add-carrier row and the EID view to onClick. unbind clears those fields
 * and listeners and works only once, because a second call finds target null and throws.
 */
package com.bradator.android.euicc.activity.lui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.internal.widget.RecyclerView;
import com.bradator.android.euicc.R;

public class LUIActivity_ViewBinding implements Unbinder {
  private LUIActivity target;

  private View addCarrierView;

  private View eidView;

  @UiThread
  public LUIActivity_ViewBinding(final LUIActivity target, View source) {
    this.target = target;

    View view;
    target.mProfileRecycleView = Utils.findRequiredViewAsType(source, R.id.profile_recycler, "field 'mProfileRecycleView'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEIDTextView = Utils.findRequiredViewAsType(source, R.id.eid_tv, "field 'mEIDTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_carrier_rl, "method 'onClick'");
    addCarrierView = view;
    // DebouncingOnClickListener drops clicks that follow too quickly, so a single tap runs onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.eid_view, "method 'onClick'");
    eidView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LUIActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail fast with IllegalStateException.
    this.target = null;

    target.mProfileRecycleView = null;
    target.mToolbar = null;
    target.mEIDTextView = null;

    // Removing the listeners lets the views drop their anonymous listeners, which still refer to
    // the activity.
    addCarrierView.setOnClickListener(null);
    addCarrierView = null;
    eidView.setOnClickListener(null);
    eidView = null;
  }
}
