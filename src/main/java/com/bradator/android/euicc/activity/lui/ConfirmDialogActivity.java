/*
 * Dialog-style activity that asks the user to consent to a pending eUICC operation and reports the
 * answer to the platform. onCreate inflates and binds the layout, widens the window, gets the
 * EuiccManager and keeps the launching intent; both must be set before any button is clicked.
 * Either button passes a bundle with the consent flag, together with that intent, to
 * EuiccManager.continueOperation and then finishes the dialog.
 */
package com.bradator.android.euicc.activity.lui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.euicc.EuiccManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradator.android.euicc.R;

public class ConfirmDialogActivity extends Activity {

	private Intent intent;
	private EuiccManager euiccManager;


	/**
	 * The dialog finishes only after the extras are handed over; a null bundle is logged and the
	 * dialog stays open. sendResolution always passes a new bundle.
	 */
	private void continueOperation(Intent resolutionIntent, Bundle resolutionExtras) {
		if (resolutionExtras == null) {
			Log.d("LUI_ConfirmDialogActivity", "continueOperation bundle is null");
			return;
		} else {
			euiccManager.continueOperation(resolutionIntent, resolutionExtras);
			finish();
		}
	}

	private void sendResolution(Intent resolutionIntent, boolean confirmation) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("android.service.euicc.extra.RESOLUTION_CONSENT", confirmation);
		continueOperation(resolutionIntent, bundle);
	}

	public void readIntent() {
		intent = getIntent();
	}

	public void initEuiccManager() {
		euiccManager = (EuiccManager) this.getSystemService(Context.EUICC_SERVICE);
	}

	/**
	 * Stretches the dialog window to full width while its height follows the content.
	 */
	public void setDialogLayout() {
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(p);
	}

	@OnClick({R.id.confirmation_cancel, R.id.confirmation_comfirm})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.confirmation_cancel:
				sendResolution(intent, false);
				break;
			case R.id.confirmation_comfirm:
				sendResolution(intent, true);
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sure_dialog);
		ButterKnife.bind(ConfirmDialogActivity.this);
		setDialogLayout();
		Log.d("LUI_ConfirmDialogActivity", "onCreate");
		initEuiccManager();
		readIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
