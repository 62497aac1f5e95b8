/*
 * Runs a camera preview through ZXingView, decodes a QR code and passes the decoded text on.
 * Camera and storage permissions go through EasyPermissions under request code 1. The camera
 * starts in onStart and in startScanning, stops in onStop and is released in onDestroy. A
 * successful scan vibrates briefly, then either returns the text to the caller with result code
 * 10002 (when the SCAN_FROM_MAIN_ACTIVITY extra was true) or opens DownLoadESIMActivity with it.
 * input_btn opens InputCodeActivity, and flash_btn switches the flashlight.
 */
package com.bradator.android.euicc.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.bradator.android.euicc.R;
import com.bradator.android.euicc.base.BaseActivity;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class CodeScannerActivity extends BaseActivity implements QRCodeView.Delegate, EasyPermissions.PermissionCallbacks {

    @BindView(R.id.zbarview)
    ZXingView mZXingView;

    /**
     * Read from the launching intent in onCreate; it decides whether onScanQRCodeSuccess returns a
     * result to the caller or starts the download screen.
     */
    private boolean scanFromMainActivity = false;
    /**
     * Tracks the light state for toggleFlash; it starts false, so the first press turns the light
     * on.
     */
    private boolean flashOn = false;

    /**
     * EasyPermissions calls this method again once request 1 is granted, so a grant that arrives
     * later still reaches startScanning.
     */
    @AfterPermissionGranted(1)
    private void requestCodeQRCodePermissions() {
        String[] perms = new String[]{android.Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "扫描二维码需要打开相机和散光灯的权限", 1, perms);
        } else {
            startScanning();
        }
    }

    private void openInputCode(View v) {
        startActivity(new Intent(CodeScannerActivity.this, InputCodeActivity.class));
        // Finishing keeps the scanner off the back stack, so Back from the input screen does not
        // return here.
        finish();
    }

    private void toggleFlash(ImageView flashBtn, View clickedView) {
        if (flashOn) {
            flashBtn.setBackgroundResource(R.drawable.shape_flash_bg);
            flashBtn.setImageResource(R.drawable.flash);
            mZXingView.closeFlashlight();
        } else {
            flashBtn.setBackgroundResource(R.drawable.shape_flash_on_bg);
            flashBtn.setImageResource(R.drawable.flash_on);
            mZXingView.openFlashlight();
        }
        // Flipped only after the view change, so successive presses alternate between the two
        // drawables and the open and close calls.
        flashOn = !flashOn;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Toast.makeText(this, getResources().getString(R.string.error_open_camera), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        // Both branches carry the text under scan_result, the key that DownLoadESIMActivity reads
        // in startEsimFlow, and both finish this screen.
        if (scanFromMainActivity) {
            Intent intent = new Intent();
            intent.putExtra("scan_result", result);
            setResult(10002, intent);
            finish();
        } else {
            Intent intent = new Intent(this, DownLoadESIMActivity.class);
            intent.putExtra("scan_result", result);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scanner;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mZXingView must already be bound here, so the view binding has to have run inside
        // super.onCreate.
        mZXingView.setDelegate(this);
        requestCodeQRCodePermissions();
        scanFromMainActivity = getIntent().getBooleanExtra("SCAN_FROM_MAIN_ACTIVITY", false);
        findViewById(R.id.input_btn).setOnClickListener(this::openInputCode);
        final ImageView flashBtn = findViewById(R.id.flash_btn);
        flashBtn.setOnClickListener(v -> {
            toggleFlash(flashBtn, v);
        });
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to EasyPermissions, which dispatches to the callbacks below and
        // to the @AfterPermissionGranted(1) method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startScanning();
    }

    @Override
    protected void onStop() {
        // Paired with startScanning in onStart, so the camera runs only while the activity is
        // visible.
        mZXingView.stopCamera();
        super.onStop();
    }

    public void startScanning() {
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
    }
}
