/*
 * Lets a user start an eSIM download from an activation code that is scanned by the camera,
 * decoded from a picked image, or typed into a dialog, then reports the download result. onClick
 * starts each route. Scanning and image picking come back through onActivityResult with request
 * codes 101 and 201, and typing comes back through onInputConfirmed. Each route checks the code
 * with KeyboardUtil.isValidActivationCode before downloadSubscription hands it to EuiccManager
 * with a broadcast PendingIntent. A receiver registered for that broadcast then shows the result
 * or starts a resolution. onCreate itself only opens the system eSIM management screen and
 * finishes.
 */
package com.bradator.android.euicc.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.bradator.android.euicc.R;
import com.bradator.android.euicc.activity.lui.HelpAddNetworkActivity;
import com.bradator.android.euicc.base.BaseActivity;

import euicc.KeyboardUtil;
import euicc.NetworkChecker;
import euicc.PendingIntentFlags;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private final static String TAG = "LPA_MainActivity";

    @BindView(R.id.eidImg)
    ImageView mEidBarCodeImg;

    @BindView(R.id.eidtv)
    TextView mEidTv;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * The scan, choose and input buttons act only when this is true; onClick returns before doing
     * anything for them while it is false.
     */
    private boolean isReady = false;
    /**
     * Used both to start downloads and to start resolution activities from the result receiver.
     */
    private EuiccManager euiccManager;

    /**
     * Receiver for the most recent download's result broadcast; each downloadSubscription call
     * replaces it.
     */
    private BroadcastReceiver downloadReceiver;

    /**
     * Held so onDestroy can cancel work that is still running when the activity goes away.
     */
    private Disposable scanDisposable;
    /**
     * checkActivationCode also disposes this, which stops an invalid decoded code from reaching
     * downloadSubscription.
     */
    private Disposable imageDisposable;
    private Disposable subscriptionDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up first because downloadSubscription and its receiver dereference this field.
        euiccManager = (EuiccManager) getSystemService(EUICC_SERVICE);
        // Hands over straight to the system eSIM management screen
        startActivity(new Intent(EuiccManager.ACTION_MANAGE_EMBEDDED_SUBSCRIPTIONS));
        // Finishing here removes this activity, so leaving the system screen does not come back to
        // it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A disposable stays null if its operation never started, hence the null checks before
        // disposing.
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
        if (imageDisposable != null && !imageDisposable.isDisposed()) {
            imageDisposable.dispose();
        }
        if (subscriptionDisposable != null && !subscriptionDisposable.isDisposed()) {
            subscriptionDisposable.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwarding lets EasyPermissions call the callbacks below and re-run methods annotated
        // for the same request code, such as requestChoosePermission for 100.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @OnClick({R.id.scanbtn, R.id.input_btn, R.id.toluibtn, R.id.choose_btn, R.id.help_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scanbtn: {
                if (!isReady)
                    return;
                // A download needs a network, so without a connection the user is offered Wi-Fi
                // settings instead of the scanner.
                if (NetworkChecker.isConnected(getApplicationContext())) {
                    //点击跳转扫一扫界面
                    Intent intent = new Intent(MainActivity.this,CodeScannerActivity.class);
                    // onActivityResult matches request code 101 to read the "scan_result" extra.
                    intent.putExtra("SCAN_FROM_MAIN_ACTIVITY",true);
                    startActivityForResult(intent,101);
                } else {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle(getResources().getString(R.string.no_network_dialog_title));
                    builder.setMessage(getResources().getString(R.string.no_network_dialog_message));
                    // OK opens Wi-Fi settings; Cancel only dismisses, leaving the user on this
                    // screen.
                    builder.setPositiveButton(getResources().getString(R.string.ok_button), this::openWifiSettings);
                    builder.setNegativeButton(getResources().getString(R.string.cancel_button),MainActivity::dismissDialog);
                    builder.create().show();
                }
                break;
            }

            case R.id.help_btn: {
                startActivity(new Intent(this, HelpAddNetworkActivity.class));
                break;
            }

            case R.id.choose_btn: {
                if (!isReady)
                    return;
                // This may only ask for storage permission; in that case the picker opens later,
                // when EasyPermissions re-runs the method after the grant.
                requestChoosePermission();
                break;
            }

            case R.id.input_btn: {
                if (!isReady)
                    return;
                View inputView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_input, null, false);
                EditText acInput = inputView.findViewById(R.id.subscription_name_tv);
                acInput.setHint(R.string.input_qr_code);
                // The positive button closes the dialog in any case, so an empty or invalid entry
                // only shows a toast and the user must open the dialog again.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getString(R.string.input_download))
                        .setView(inputView)
                        .setPositiveButton(R.string.ok_button, (dialog, which) -> onInputConfirmed(acInput, dialog, which))
                        .setNegativeButton(R.string.cancel_button, (dialog, which) -> cancelDialog(dialog, which))
                        .show();
                // Posting waits until the input is attached to the shown dialog, so focus and the
                // soft keyboard can land on it.
                acInput.post(() -> focusAndShowKeyboard(acInput));
                break;
            }

            case R.id.toluibtn: {
                // Opens the same system eSIM management screen that onCreate forwards to.
                startActivity(new Intent(EuiccManager.ACTION_MANAGE_EMBEDDED_SUBSCRIPTIONS));
                break;
            }
            default:
                break;
        }
    }

    private void handleImage(Intent data) {
        // Turns the picked image's Uri into a file path, decodes a QR code from that file off the
        // main thread, and downloads the decoded code.
        Uri uri = data.getData();
        Log.d(TAG, "handleImage uri = " +uri);
        String imagePath = "";
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // External-storage document ids have the form "volume:relative/path", and the id must
            // contain a colon. For example, "primary:Pictures/qr.png" becomes the external storage
            // directory plus "/Pictures/qr.png", and "1234-ABCD:DCIM/a.jpg" becomes
            // "/storage/1234-ABCD/DCIM/a.jpg".
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String[] split = docId.split(":");
                String type = split[0];
                String path = split[1];
                if ("primary".equalsIgnoreCase(type)) {
                    imagePath = Environment.getExternalStorageDirectory() + "/" + path;
                } else {
                    imagePath = "/storage/" + type + "/" + path;
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids look like "image:42". The part after the colon is the row id,
                // which gives the selection "_id=42".
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // In this branch the whole document id is parsed as a number and appended as the
                // last segment of the public downloads Uri.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = queryImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Other content Uris are queried directly for their DATA column.
            imagePath = queryImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        } else {
            Log.e(TAG, "handleImage error!");
        }

        Log.d(TAG, "imagePath = " + imagePath);

        // TextUtils.isEmpty also catches the null that queryImagePath returns, and the empty
        // default left by an unmatched authority or unknown scheme.
        if (TextUtils.isEmpty(imagePath)) {
            showToast("failed to get the file!");
            return;
        }
        // Decoding runs on an io thread, while checking and downloading run on the main thread
        // after observeOn. A decode failure, or a null result that RxJava's map rejects, ends in
        // showDecodeError.
        imageDisposable = Observable.just(imagePath)
                .map(QRCodeDecoder::syncDecodeQRCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(s -> checkActivationCode(s))
                .subscribe(this::downloadSubscription, e -> showDecodeError(e));
    }

    /**
     * Runs inside doOnNext. Disposing the chain there keeps the value from reaching
     * downloadSubscription in subscribe, so an invalid code only yields a toast.
     */
    private void checkActivationCode(String code) throws Exception {
        if (!KeyboardUtil.isValidActivationCode(code)) {
            showToast(R.string.invalid_activation_code);
            if (imageDisposable != null && !imageDisposable.isDisposed()) {
                imageDisposable.dispose();
            }
        }
    }

    private void showDecodeError(Throwable e) throws Exception {
        showToast("An error occurred!");
        Log.d(TAG, e.toString());
    }

    /**
     * Returns the DATA column of the first matching row, or null when the cursor is null or empty
     * or has no DATA column.
     * The cursor is always closed when it is non-null.
     */
    private String queryImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst() && dataColumn != -1) {
                path = cursor.getString(dataColumn);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * EasyPermissions calls this method again once request 100 is granted, so the picker opens
     * without a second tap.
     */
    @AfterPermissionGranted(100)
    private void requestChoosePermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "选择文件需要打开读写文件的权限", 100, perms);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // onActivityResult matches request code 201 and passes the picked image to handleImage
            // only on RESULT_OK.
            startActivityForResult(intent, 201);
        }
    }

    private static void focusAndShowKeyboard(final EditText editText) {
        // Focus is taken first because the soft keyboard attaches to the focused view.
        editText.requestFocus();
        KeyboardUtil.showKeyboard(editText);
    }

    private void onInputConfirmed(EditText acInput, DialogInterface dialog, int which) {
        // Trimmed so surrounding spaces don't fail validation; input made only of spaces counts as
        // empty.
        String acVal = acInput.getText().toString().trim();
        if (!TextUtils.isEmpty(acVal)) {
            if (!KeyboardUtil.isValidActivationCode(acVal)) {
                showToast(R.string.invalid_activation_code);
                return;
            }
            downloadSubscription(acVal);
        } else {
            showToast(R.string.enter_qr_code);
        }
    }

    private void openWifiSettings(DialogInterface dialog, int which) {
        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(wifiSettingsIntent);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * cancel, unlike dismiss, would also fire a cancel listener, but none is set on the input
     * dialog.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result is read whenever data is present, without checking resultCode; a picked
        // image additionally needs RESULT_OK.
        if (data != null && (requestCode == 101)) {
            /**获取扫描结果*/
            String result = data.getStringExtra("scan_result");
            if (!KeyboardUtil.isValidActivationCode(result)) {
                showToast(R.string.invalid_activation_code);
                return;
            }
            downloadSubscription(result);

        } else if (requestCode == 201 && resultCode == Activity.RESULT_OK
                && data != null) {
            handleImage(data);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

    /**
     * Starts a download for one activation code and registers a receiver for its result. The
     * progress indicator stays up until a result broadcast arrives.
     */
    public void downloadSubscription(String activationCode) {
        DownloadableSubscription subscription = DownloadableSubscription.forActivationCode(activationCode);
        String downloadAction = "com.bradator.android.euicc.download_subscription";
        // setPackage limits the result broadcast to this app, and its action matches the
        // receiver's IntentFilter below.
        Intent intent = new Intent(downloadAction).setPackage(getPackageName());
        // The same PendingIntent goes both to the download and to any resolution activity, so a
        // resolved download reports with the same action.
        PendingIntent callbackIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, PendingIntentFlags.getFlags());
        // Each call replaces the field; each receiver unregisters itself when its answer arrives.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismissProgress();
                String action = intent.getAction();
                Log.d(TAG, "action:" + action);
                Log.d(TAG, "intent:" + intent.toString());
                // getResultCode reads the code EuiccManager set when it sent callbackIntent.
                int resultCode = getResultCode();
                Log.d(TAG, "onReceive resultCode:" + resultCode);
                // 1: resolvable error, 2: error, anything else: success
                if (EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR == resultCode) {
                    try {
                        // The receiver stays registered in this branch because the resolution
                        // activity delivers its outcome through the same callbackIntent; 108 is
                        // that activity's request code.
                        euiccManager.startResolutionActivity(MainActivity.this, 108, intent, callbackIntent);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                } else if(EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_ERROR == resultCode) {
                    // -100 is logged when the detailed-code extra is absent.
                    Log.d(TAG, "onReceive error detailedCode:" + intent.getIntExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DETAILED_CODE,-100));
                    if(downloadAction.equals(action)) {
                        showToast(getString(R.string.download_fail_dialog_text_no_carrier_name));
                    }

                    unregisterReceiver(this);
                } else {
                    showToast(R.string.download_success);
                    unregisterReceiver(this);
                }
            }
        };
        // Only senders holding the "com.bradator.lpa.permission.BROADCAST" permission can
        // deliver to this receiver.
        registerReceiver(downloadReceiver, new IntentFilter(downloadAction), "com.bradator.lpa.permission.BROADCAST",null);
        // Passing true asks the system to switch to the new profile once it is downloaded.
        euiccManager.downloadSubscription(subscription, true, callbackIntent);
        showProgress(getString(R.string.downloading_esim));
    }
}
