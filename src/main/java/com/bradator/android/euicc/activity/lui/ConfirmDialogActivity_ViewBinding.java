/*
 * Butter Knife binding for ConfirmDialogActivity. The cancel and confirm views are looked up as
 * required views and given debouncing listeners that call the activity's onClick, which tells them
 * apart by view id. unbind removes both listeners and throws if the bindings were already cleared.
 */
package com.bradator.android.euicc.activity.lui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradator.android.euicc.R;

public class ConfirmDialogActivity_ViewBinding implements Unbinder {
	private ConfirmDialogActivity target;

	private View cancelView;
	private View confirmView;

	@UiThread
	public ConfirmDialogActivity_ViewBinding(ConfirmDialogActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.confirmation_cancel, "method 'onClick'");
		// Each view is kept in a field so unbind can detach its listener later.
		cancelView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.confirmation_comfirm, "method 'onClick'");
		confirmView = view;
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
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		cancelView.setOnClickListener(null);
		cancelView = null;
		confirmView.setOnClickListener(null);
		confirmView = null;
	}
}
