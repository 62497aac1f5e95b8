/*
 * Lets the user type an activation code instead of scanning one, keeping the continue button gray
 * and unclickable while the field is empty. Continue sends the trimmed code as scan_result to
 * DownLoadESIMActivity for a result, and a RESULT_OK reply is passed back before this screen
 * closes. The scanner button swaps this screen for CodeScannerActivity.
 */
package com.bradator.android.euicc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradator.android.euicc.R;
import com.bradator.android.euicc.base.BaseActivity;

import intent.ActivityIntent;

public class InputCodeActivity extends BaseActivity {
    @BindView(R.id.inputcode_et)
    EditText mInputEt;
    @BindView(R.id.input_continue_btn)
    TextView mContinueBtn;
    @BindView(R.id.inputcode_ll)
    LinearLayout mInputcodeLL;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_inputcode;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10000 matches the request code used in onClick; any result other than RESULT_OK leaves
        // this screen open for another try.
        if (requestCode == 10000) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    public void setupViews() {
        mToolbar.setTitle(R.string.from_ac_code);
        mToolbar.setNavigationIcon(R.drawable.vector_left_back_blue);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> onBackClick(v));
        // focus text input
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard request is posted 250 ms later on the main looper, where showKeyboard
        // focuses the field and asks for implicit soft input.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> showKeyboard(imm), 250);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only text still enables the button here; onClick trims it and ignores
                // the click.
                if (!TextUtils.isEmpty(charSequence)) {
                    mContinueBtn.setBackgroundResource(R.drawable.shape_btn_blue_bg);
                    mContinueBtn.setClickable(true);
                } else {
                    mContinueBtn.setBackgroundResource(R.drawable.shape_btn_gray_bg);
                    mContinueBtn.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The watcher only fires on edits, so the empty starting state is set explicitly.
        mContinueBtn.setClickable(false);

    }

    @OnClick({R.id.input_continue_btn, R.id.input_to_scanner_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_continue_btn:
                if (TextUtils.isEmpty(mInputEt.getText().toString().trim())) {
                    return;
                }
                // The code is trimmed once for the check and again for the extra; input "  ABC  "
                // is sent as "ABC".
                Intent intent = new Intent(InputCodeActivity.this, DownLoadESIMActivity.class);
                intent.putExtra("scan_result", mInputEt.getText().toString().trim());
                startActivityForResult(intent, 10000);
                break;
            case R.id.input_to_scanner_btn:
                // finish replaces this screen rather than stacking the scanner above it.
                startActivity(new ActivityIntent(InputCodeActivity.this, CodeScannerActivity.class));
                finish();
                break;
        }

    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Requests focus first so the soft input targets mInputEt.
     */
    private void showKeyboard(InputMethodManager imm) {
        mInputEt.requestFocus();
        imm.showSoftInput(mInputEt, InputMethodManager.SHOW_IMPLICIT);
    }
}
