/*
 * Butter Knife binding for CheckForCallingActivity. The constructor looks up the required
 * progress_img view and stores it as an ImageView in the activity. unbind clears that field once
 * and throws if called again.
 */
package com.bradator.android.euicc.activity.crossApp;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradator.android.euicc.R;

public class CheckForCallingActivity_ViewBinding implements Unbinder {
	private CheckForCallingActivity target;

	@UiThread
	public CheckForCallingActivity_ViewBinding(CheckForCallingActivity target, View source) {
		this.target = target;

		target.progressImg = Utils.findRequiredViewAsType(source, R.id.progress_img, "field 'progressImg'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		CheckForCallingActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.progressImg = null;
	}
}
