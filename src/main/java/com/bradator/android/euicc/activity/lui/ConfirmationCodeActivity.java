/*
 * Dialog-style activity that resolves an eUICC operation needing policy-rule consent, a
 * confirmation code, or both. initFromIntent reads the RESOLVABLE_ERRORS bit mask from the
 * launching intent, sets the two flags and hides the parts of the layout that are not needed.
 * Because it touches bound views, it runs after ButterKnife.bind. On confirm, the flags decide
 * which extras go to EuiccManager.continueOperation along with the launching intent, and the
 * dialog then finishes.
 */
package com.bradator.android.euicc.activity.lui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.euicc.EuiccService;
import android.telephony.euicc.EuiccManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradator.android.euicc.R;

public class ConfirmationCodeActivity extends Activity {

	@BindView(R.id.confirmation_code_title)
	TextView mTitle;
	@BindView(R.id.policy_rule_text)
	TextView mPr;
	@BindView(R.id.confirmation_code_text)
	TextView mCc;
	@BindView(R.id.confirmation_code_et)
	EditText mEt;
	@BindView(R.id.confirmation_code_what_button)
	TextView mConfirmBtn;

	private Intent intent;
	private EuiccManager euiccManager;
	private boolean policyRulesAllowed = false;
	/**
	 * Defaults to true, so when no error bits are set only the code entry is shown.
	 */
	private boolean confirmationCodeRequired = true;

	/**
	 * A null bundle is logged and the dialog stays open; onClick always passes a new bundle.
	 */
	private void continueOperation(Intent resolutionIntent, Bundle resolutionExtras) {
		if (resolutionExtras == null) {
			Log.d("LUI_ConfirmationCodeActivity", "continueOperation bundle is null");
			return;
		} else {
			euiccManager.continueOperation(resolutionIntent, resolutionExtras);
			finish();
		}
	}

	public void initFromIntent() {
		intent = this.getIntent();
		euiccManager = (EuiccManager) this.getSystemService(Context.EUICC_SERVICE);
		int resolutionErrors = intent.getIntExtra("android.service.euicc.extra.RESOLVABLE_ERRORS", 0);
		// bit 2: policy rules, bit 1: confirmation code
		if ((resolutionErrors & EuiccService.RESOLVABLE_ERROR_POLICY_RULES) != 0) {
			policyRulesAllowed = true;
			confirmationCodeRequired = false;
		}
		// Checked after the policy bit so it can turn the code back on. With both bits set, both
		// flags end true and the combined title is shown; with only the policy bit, the code text
		// and input are hidden.
		if ((resolutionErrors & EuiccService.RESOLVABLE_ERROR_CONFIRMATION_CODE) != 0) {
			confirmationCodeRequired = true;
		}

		if (policyRulesAllowed && confirmationCodeRequired) {
			mTitle.setText(R.string.policy_rule_and_confirmation_code_title);
		} else if (policyRulesAllowed) {
			mTitle.setText(R.string.policy_rule_title);
			mCc.setVisibility(View.GONE);
			mEt.setVisibility(View.GONE);
		} else {
			mPr.setVisibility(View.GONE);
		}
	}

	public void setDialogLayout() {
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(p);
	}

	@OnClick({R.id.confirmation_code_what_button})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.confirmation_code_what_button:
				// Whitespace-only input counts as empty, so a toast is shown and the dialog stays
				// open. The code is sent trimmed, and policy consent is only ever sent as true.
				if (confirmationCodeRequired && TextUtils.isEmpty(mEt.getText().toString().trim())) {
					Toast.makeText(this, R.string.input_confirm_code, Toast.LENGTH_SHORT).show();
				} else {
					Bundle resolutionExtras = new Bundle();
					if (policyRulesAllowed) {
						resolutionExtras.putBoolean("android.service.euicc.extra.RESOLUTION_ALLOW_POLICY_RULES", true);
					}
					if (confirmationCodeRequired) {
						resolutionExtras.putString("android.service.euicc.extra.RESOLUTION_CONFIRMATION_CODE", mEt.getText().toString().trim());
					}
					continueOperation(intent, resolutionExtras);
				}
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_code);
		ButterKnife.bind(ConfirmationCodeActivity.this);
		setDialogLayout();
		Log.d("LUI_ConfirmationCodeActivity", "onCreate");
		initFromIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
