/*
 * Binds InputCodeActivity's input field, continue button, layout and toolbar, and routes clicks on
 * the continue and scanner buttons to its onClick through debouncing listeners. unbind clears the
 * four fields, detaches both listeners and drops the view references, and a second call throws.
 */
package com.bradator.android.euicc.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradator.android.euicc.R;

public class InputCodeActivity_ViewBinding implements Unbinder {
  private InputCodeActivity target;

  private View continueBtnView;

  private View toScannerBtnView;

  @UiThread
  public InputCodeActivity_ViewBinding(final InputCodeActivity target, View source) {
    this.target = target;

    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.inputcode_et, "field 'mInputEt'", EditText.class);
    // The continue view is looked up once and used twice: castView checks it is a TextView for
    // mContinueBtn, and the same view gets the click listener.
    continueBtnView = Utils.findRequiredView(source, R.id.input_continue_btn, "field 'mContinueBtn' and method 'onClick'");
    target.mContinueBtn = Utils.castView(continueBtnView, R.id.input_continue_btn, "field 'mContinueBtn'", TextView.class);
    continueBtnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mInputcodeLL = Utils.findRequiredViewAsType(source, R.id.inputcode_ll, "field 'mInputcodeLL'", LinearLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The scanner button has no field; only its view is kept so unbind can detach the listener.
    toScannerBtnView = Utils.findRequiredView(source, R.id.input_to_scanner_btn, "method 'onClick'");
    toScannerBtnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InputCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputEt = null;
    target.mContinueBtn = null;
    target.mInputcodeLL = null;
    target.mToolbar = null;

    // Listeners are cleared through the kept view references, since the activity's fields were
    // already nulled above.
    continueBtnView.setOnClickListener(null);
    continueBtnView = null;
    toScannerBtnView.setOnClickListener(null);
    toScannerBtnView = null;
  }
}
