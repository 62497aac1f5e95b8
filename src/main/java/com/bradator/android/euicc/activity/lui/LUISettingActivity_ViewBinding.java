/*
 * Connects LUISettingActivity's annotated fields to views in the source hierarchy, and sends
 * clicks on the switch row and the erase button to the activity's single onClick. The constructor
 * finds each view by id and fails if a required one is missing or of the wrong type. unbind
 * reverses this by clearing the fields and detaching both listeners. It may run only once, and a
 * second call throws.
 */
package com.bradator.android.euicc.activity.lui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradator.android.euicc.R;

public class LUISettingActivity_ViewBinding implements Unbinder {
  private LUISettingActivity target;

  /**
   * Kept so that unbind can remove the click listener. The activity also gets this view as
   * mSwitchLayout.
   */
  private View viewSwitchLayout;

  /**
   * The erase button has no field on the activity; this reference exists only to detach its
   * listener.
   */
  private View viewEraseBtn;

  @UiThread
  public LUISettingActivity_ViewBinding(final LUISettingActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // One lookup serves both the field and the click binding, so the view is found once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.switch_layout, "field 'mSwitchLayout' and method 'onClick'");
    target.mSwitchLayout = Utils.castView(view, R.id.switch_layout, "field 'mSwitchLayout'", LinearLayout.class);
    viewSwitchLayout = view;
    // ButterKnife's debouncing listener drops clicks that come in too quickly after one another,
    // which keeps a double tap from opening two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mStatusText = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'mStatusText'", TextView.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.status_switch, "field 'mSwitch'", SwitchCompat.class);
    target.mIccidTv = Utils.findRequiredViewAsType(source, R.id.iccid_tv, "field 'mIccidTv'", TextView.class);
    target.mProfileTypeTv = Utils.findRequiredViewAsType(source, R.id.profile_type_tv, "field 'mProfileTypeTv'", TextView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'mNameTv'", TextView.class);
    target.mProviderTv = Utils.findRequiredViewAsType(source, R.id.provider_tv, "field 'mProviderTv'", TextView.class);
    target.mStateTv = Utils.findRequiredViewAsType(source, R.id.state_tv, "field 'mStateTv'", TextView.class);
    target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'mTimeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.erase_btn, "method 'onClick'");
    viewEraseBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LUISettingActivity target = this.target;
    // The target is cleared first, so any further call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mSwitchLayout = null;
    target.mStatusText = null;
    target.mSwitch = null;
    target.mIccidTv = null;
    target.mProfileTypeTv = null;
    target.mNameTv = null;
    target.mProviderTv = null;
    target.mStateTv = null;
    target.mTimeTv = null;

    viewSwitchLayout.setOnClickListener(null);
    viewSwitchLayout = null;
    viewEraseBtn.setOnClickListener(null);
    viewEraseBtn = null;
  }
}
