/*
 * Base class for the app's screens. In onCreate it makes the status bar transparent, inflates the
 * subclass's layout from getLayoutId, and binds annotated views with ButterKnife, in that order.
 * It also holds one progress dialog, built lazily and reused, and at most one live toast, both
 * owned by the activity. onDestroy cancels the dialog so it does not outlive the window.
 */
package com.bradator.android.euicc.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.bradator.android.euicc.R;

public abstract class BaseActivity extends AppCompatActivity {

    private AlertDialog.Builder dialogBuilder;
    private View progressView;
    private AlertDialog progressDialog;
    private Toast toast;

    public void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * 获取布局ID
     *
     * @return 布局ID
     */
    public abstract int getLayoutId();

    /**
     * Runs before setContentView. Subclasses may override it to change window styling, but if they
     * skip the super call the status bar is no longer made transparent.
     */
    public void initWindow() {
        setStatusBarTransparent();
    }

    protected final void setStatusBarTransparent() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // The new flags are ORed onto the existing ones so other visibility bits stay set. The
        // light-status-bar flag asks for dark icons over the transparent bar.
        int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void showProgress() {
        showProgress("");
    }

    public void showProgress(String content) {
        // The dialog is built on the first call only. Later calls reuse the same view and dialog
        // and just swap the text, so showProgress() with an empty string clears any earlier text.
        if (dialogBuilder == null) {
            progressView = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null, false);
            dialogBuilder = new AlertDialog.Builder(this).setView(progressView);
            progressDialog = dialogBuilder.create();
        }
        TextView contentTextView = progressView.findViewById(R.id.content_tv);
        contentTextView.setText(content);
        progressDialog.show();
    }

    public void showToast(int id) {
        showToast(getString(id));
    }

    public void showToast(CharSequence msg) {
        // The previous toast is cancelled so rapid calls do not queue up, and only the newest
        // message shows.
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        toast.setText(msg);
        toast.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // The layout must be set before ButterKnife.bind, which looks up views inside it.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        super.onDestroy();
    }
}
