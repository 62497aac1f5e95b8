/*
 * Butter Knife binding for ConfirmationCodeActivity. It fills the title, policy text, code label,
 * code input and confirm button fields from the given view, each one required and cast to its
 * declared type. It also wires the confirm button to onClick through a debouncing listener. unbind
 * nulls all five fields and detaches the listener, and throws if called a second time.
 */
package com.bradator.android.euicc.activity.lui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradator.android.euicc.R;

public class ConfirmationCodeActivity_ViewBinding implements Unbinder {
	private ConfirmationCodeActivity target;

	private View confirmButtonView;

	@UiThread
	public ConfirmationCodeActivity_ViewBinding(ConfirmationCodeActivity target, View source) {
		this.target = target;

		View view;
		target.mTitle = Utils.findRequiredViewAsType(source, R.id.confirmation_code_title, "field 'mTitle'", TextView.class);
		target.mPr = Utils.findRequiredViewAsType(source, R.id.policy_rule_text, "field 'mPr'", TextView.class);
		target.mCc = Utils.findRequiredViewAsType(source, R.id.confirmation_code_text, "field 'mCc'", TextView.class);
		target.mEt = Utils.findRequiredViewAsType(source, R.id.confirmation_code_et, "field 'mEt'", EditText.class);
		// The confirm button is looked up once and used twice: it is cast into mConfirmBtn and
		// also kept as a plain view so unbind can remove its listener.
		view = Utils.findRequiredView(source, R.id.confirmation_code_what_button, "field 'mConfirmBtn' and method 'onClick'");
		target.mConfirmBtn = Utils.castView(view, R.id.confirmation_code_what_button, "field 'mConfirmBtn'", TextView.class);
		confirmButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		ConfirmationCodeActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTitle = null;
		target.mPr = null;
		target.mCc = null;
		target.mEt = null;
		target.mConfirmBtn = null;

		confirmButtonView.setOnClickListener(null);
		confirmButtonView = null;
	}
}
