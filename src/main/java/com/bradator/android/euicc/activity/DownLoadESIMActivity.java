/*
 * Downloads an eSIM profile from an activation code through EuiccManager and shows progress,
 * confirmation, success or error panels. startEsimFlow reads the code from the scan_result extra
 * and registers one broadcast receiver. It then either asks for the profile's metadata first or,
 * when download_from_ds is true, downloads at once. Each EuiccManager call gets a PendingIntent
 * broadcast back to resultReceiver, which sorts replies by the requestCode field and the result
 * code. Metadata replies show the activate panel, resolvable errors start the system resolution
 * screen, errors fill the error panel, and anything else counts as success.
 */
package com.bradator.android.euicc.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradator.android.euicc.R;
import com.bradator.android.euicc.activity.lui.LUIActivity;
import com.bradator.android.euicc.activity.lui.LUIBaseActivity;
import com.bradator.android.euicc.service.DSService;

import euicc.DialogUtils;
import euicc.ErrorMessages;
import euicc.ErrorMessagesBuilder;
import euicc.PendingIntentFlags;
import euicc.PreferenceStore;
import euicc.ResultCodes;
import euicc.parser.ProfileInfo;

import intent.ActivityIntent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DownLoadESIMActivity extends LUIBaseActivity {

    @BindView(R.id.progress_img)
    ImageView progressImg;
    @BindView(R.id.progress_view)
    View progressView;
    @BindView(R.id.activate_view)
    View activateView;
    @BindView(R.id.activate_done_view)
    View activateDoneView;
    @BindView(R.id.error_view)
    View errorView;
    @BindView(R.id.error_title)
    TextView errorTitleText;
    @BindView(R.id.error_content)
    TextView errorContentText;
    @BindView(R.id.error_detail)
    TextView errorDetailText;
    @BindView(R.id.activate_failed_view)
    View activateFailedView;
    @BindView(R.id.activate_title)
    TextView activateTitleText;
    @BindView(R.id.activate_content)
    TextView activateContentText;
    @BindView(R.id.done_title)
    TextView activateDoneText;
    @BindView(R.id.query_eid_tv)
    TextView queryEidTv;
    @BindView(R.id.failed_query_eid_tv)
    TextView failedQueryEidTv;
    @BindView(R.id.insert_title)
    TextView progressTitle;


    /**
     * Obtained in startEsimFlow before any request is sent; the EID link in the error panel also
     * reads from it.
     */
    private EuiccManager euiccManager;
    private String scanResult;
    /**
     * Filled by the metadata reply and by failure replies. downloadProfile and the success path
     * take the carrier name from it. It stays null when the download starts without a metadata
     * query.
     */
    private DownloadableSubscription downloadableSubscription;

    /**
     * Set from the download_from_ds extra; it skips the metadata step and, after a successful
     * download, starts DSService.
     */
    private boolean downloadFromDs;
    /**
     * The last request sent: 107 after downloadProfile, 111 after requestProfileMetadata. The
     * receiver tests this field rather than the broadcast action to recognise a metadata reply, so
     * it must be set before the EuiccManager call.
     */
    private int requestCode;

    public BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The code EuiccManager attached when it fired the PendingIntent. The branches below
            // test it in this order: resolvable error, error, then everything else.
            int resultCode = getResultCode();
            Log.d("DownLoadESIMActivity", "onReceive resultCode:" + resultCode + " | action = " + action);
            String carrierName = "";
            // answer to the metadata query
            if (requestCode == 111) {
                downloadableSubscription = intent.getParcelableExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DOWNLOADABLE_SUBSCRIPTION);
                if (downloadableSubscription != null) {
                    carrierName = downloadableSubscription.getCarrierName();
                }
                // Only OK reveals the activate panel. Every other code, a resolvable error
                // included, goes to showError with a default detailed code of 0. The return keeps
                // metadata replies out of the download branches.
                if (resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK) {
                    activateTitleText.setText(getString(R.string.result_download_title, carrierName));
                    activateContentText.setText(getResources().getString(R.string.q_result_download_metadata_text, carrierName));
                    progressView.setVisibility(View.GONE);
                    activateView.setVisibility(View.VISIBLE);
                } else {
                    int detailedCode = intent.getIntExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DETAILED_CODE, 0);
                    showError(false, detailedCode, carrierName);
                }
                return;
            }

            // The original intent goes to startResolutionActivity. The outcome comes back as the
            // resolve_subscription broadcast (request code 108) to this same receiver. A failure
            // there shows the error view.
            if (EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR == resultCode) {
                Intent resolveIntent = new Intent("com.bradator.android.euicc.resolve_subscription");
                resolveIntent.setPackage(getPackageName());
                // Request code 108 with the resolve action brings the resolution outcome back to
                // this receiver. requestCode stays 107, so that reply skips the metadata branch.
                PendingIntent callbackIntent = PendingIntent.getBroadcast(DownLoadESIMActivity.this, 108, resolveIntent, PendingIntentFlags.getFlags());
                try {
                    euiccManager.startResolutionActivity(DownLoadESIMActivity.this, 108, intent, callbackIntent);
                } catch (Exception e) {
                    Log.d("DownLoadESIMActivity", e.toString());
                    // If the resolution screen cannot start, the error panel shows with detailed
                    // code -100, the same default the error branch below uses.
                    showError(true, -100, carrierName);
                }
                return;
            }

            if (EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_ERROR == resultCode) {
                int detailedCode = intent.getIntExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DETAILED_CODE, -100);
                Log.d("DownLoadESIMActivity", "onReceive error detailedCode:" + detailedCode);
                // Errors on any other action are only logged. The carrier name comes from the
                // failing reply when that reply carries a subscription.
                if ("com.bradator.android.euicc.download_subscription".equals(action) || "com.bradator.android.euicc.resolve_subscription".equals(action)) {
                    downloadableSubscription = intent.getParcelableExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DOWNLOADABLE_SUBSCRIPTION);
                    carrierName = downloadableSubscription != null ? downloadableSubscription.getCarrierName() : carrierName;
                    showError(true, detailedCode, carrierName);
                }
                return;
            }
            // Reached by every non-metadata reply that is neither RESOLVABLE_ERROR nor ERROR; for
            // example, OK for request 107 or 108 lands here.
            carrierName = downloadableSubscription != null ? downloadableSubscription.getCarrierName() : carrierName;
            activateDoneText.setText(getResources().getString(R.string.confirm_acti_success_title, carrierName));
            progressView.setVisibility(View.GONE);
            activateDoneView.setVisibility(View.VISIBLE);
            List<ProfileInfo> profileInfoList = getActiveSubscriptionInfos();
            // The time is stored, keyed by ICCID, only when exactly one active subscription is
            // found; with zero or several, nothing is recorded.
            if (profileInfoList.size() == 1) {
                ProfileInfo profileInfo = profileInfoList.get(0);
                // Locale.ENGLISH keeps the yyyy-MM-dd HH:mm:ss text in ASCII digits whatever the
                // device language.
                String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
                PreferenceStore.INSTANCE.put(profileInfo.getIccid(), currentDate);
            }
            // The screens that started this one for a result (input, help, another app) wait for it.
            DownLoadESIMActivity.this.setResult(RESULT_OK, new Intent().putExtra("DOWNLOAD_ESIM_SUCCESS", true));
            // The activity is not finished here, so the done panel stays until a button is
            // pressed. The DS branch starts its service only after the result is set.
            if (downloadFromDs) {
                startService(new Intent(DownLoadESIMActivity.this, DSService.class));
            }
        }

        // Turns a detailed code into the error panel. ResultCodes.toResultBundle splits the code
        // into the error, operation, SMDX reason and SMDX subject values, and ErrorMessagesBuilder
        // takes these along with the carrier name.
        private void showError(boolean fromDownload, int detailedCode, String serviceProvider) {
            Bundle bundle = ResultCodes.toResultBundle(detailedCode);
            ErrorMessages errorMessages = new ErrorMessagesBuilder(DownLoadESIMActivity.this, serviceProvider, null,
                    bundle.getInt(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_ERROR_CODE),
                    bundle.getInt(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_OPERATION_CODE),
                    bundle.getString(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_SMDX_REASON_CODE),
                    bundle.getString(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_SMDX_SUBJECT_CODE)).build();
            String eid = getString(R.string.eid_number);
            String eidError = getString(R.string.perm_error_q_sub2_eid, eid);
            SpannableString spanEidError = new SpannableString(eidError);
            // The clickable range is the first occurrence of the EID label in the formatted text,
            // so perm_error_q_sub2_eid must contain its argument; an indexOf of -1 would make
            // setSpan throw.
            spanEidError.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // Reads the EID from euiccManager at click time and shows it in a dialog.
                    DialogUtils.showEidDialog(DownLoadESIMActivity.this, euiccManager.getEid());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(false);
                }

            }, eidError.indexOf(eid), eidError.indexOf(eid) + eid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            progressView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorTitleText.setText(errorMessages.getErrorDetails());
            errorContentText.setText(errorMessages.getTitle());
            String errorDetail = errorMessages.getBodyText();
            // The detail line is shown only for a non-empty body; otherwise errorDetailText keeps
            // the visibility it had.
            if (null != errorDetail && !errorDetail.isEmpty()) {
                errorDetailText.setVisibility(View.VISIBLE);
                errorDetailText.setText(errorDetail);
            }

            queryEidTv.setText(spanEidError);
            // Without LinkMovementMethod the ClickableSpan would be drawn but would not receive
            // taps.
            queryEidTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    };

    private void startEsimFlow() {
        // The cast requires progress_img to hold an AnimatedVectorDrawable; anything else throws
        // ClassCastException.
        AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) progressImg.getDrawable();
        animatedVectorDrawable.start();
        euiccManager = (EuiccManager) getSystemService(Context.EUICC_SERVICE);
        // Registering before the first request means no reply can arrive while the receiver is
        // missing.
        registerReceivers();
        scanResult = getIntent().getStringExtra("scan_result");
        downloadFromDs = getIntent().getBooleanExtra("download_from_ds", false);
        Log.d("DownLoadESIMActivity", "scanCode = " + scanResult + " | downloadFromDS = " + downloadFromDs);

        if (downloadFromDs) {
            downloadProfile(scanResult);
        } else {
            requestProfileMetadata(scanResult);
        }
    }

    /**
     * Starts the real download with switchAfterDownload set to true. It is called from
     * startEsimFlow for DS downloads and from activate_btn after the metadata step. The title uses
     * the carrier name from the metadata reply, or an empty name if there was none.
     */
    public void downloadProfile(String scanCode) {
        String carrierName = downloadableSubscription != null ? downloadableSubscription.getCarrierName() : "";
        progressTitle.setText(getString(R.string.q_download_sub_title, carrierName));
        progressView.setVisibility(View.VISIBLE);
        activateView.setVisibility(View.GONE);
        AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) progressImg.getDrawable();
        animatedVectorDrawable.start();
        DownloadableSubscription subscription = DownloadableSubscription.forActivationCode(scanCode);
        Intent downloadIntent = new Intent("com.bradator.android.euicc.download_subscription");
        downloadIntent.setPackage(getPackageName());
        // Set before the call so the receiver does not treat the reply as metadata.
        requestCode = 107;
        PendingIntent callbackIntent = PendingIntent.getBroadcast(DownLoadESIMActivity.this, 107, downloadIntent, PendingIntentFlags.getFlags());
        euiccManager.downloadSubscription(subscription, true, callbackIntent);
    }

    /**
     * Asks only for metadata; the reply reaches the receiver's requestCode 111 branch, which fills
     * downloadableSubscription and shows the activate panel.
     */
    public void requestProfileMetadata(String scanCode) {
        DownloadableSubscription subscription = DownloadableSubscription.forActivationCode(scanCode);
        Intent i = new Intent("com.bradator.android.euicc.get_download_subscription_meta_data");
        i.setPackage(getPackageName());
        requestCode = 111;
        PendingIntent callbackIntent = PendingIntent.getBroadcast(DownLoadESIMActivity.this, 111, i, PendingIntentFlags.getFlags());
        euiccManager.getDownloadableSubscriptionMetadata(subscription, callbackIntent);
    }

    public void registerReceivers() {
        IntentFilter filter = new IntentFilter("com.bradator.android.euicc.resolve_subscription");
        filter.addAction("com.bradator.android.euicc.download_subscription");
        filter.addAction("com.bradator.android.euicc.get_download_subscription_meta_data");
        // Only senders holding com.bradator.lpa.permission.BROADCAST can reach this receiver.
        // Broadcasts from others are dropped.
        filter.setPriority(1000);
        registerReceiver(resultReceiver, filter, "com.bradator.lpa.permission.BROADCAST", null);
    }

    /**
     * onDestroy relies on startEsimFlow having registered the receiver; unregisterReceiver throws
     * IllegalArgumentException for a receiver that was never registered.
     */
    public void unregisterReceivers() {
        if (null != resultReceiver) {
            unregisterReceiver(resultReceiver);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_esim;
    }

    @OnClick({R.id.activate_btn, R.id.activate_done_btn, R.id.activate_other_btn, R.id.error_cancel_btn, R.id.error_done_btn, R.id.failed_cancel_btn, R.id.failed_done_btn})
    public void onClick(View view) {
        // activate_btn moves from the metadata panel into the download. activate_other_btn returns
        // to the scanner and closes this screen. activate_done_btn opens LUIActivity and leaves
        // this one open. The four cancel and done buttons only finish, keeping whatever result was
        // last set.
        switch (view.getId()) {
            case R.id.activate_btn:
                downloadProfile(scanResult);
                break;
            case R.id.activate_other_btn:
                startActivity(new ActivityIntent(this, CodeScannerActivity.class));
                finish();
                break;
            case R.id.activate_done_btn:
                startActivity(new Intent(this, LUIActivity.class));
                break;
            case R.id.error_cancel_btn:
            case R.id.failed_cancel_btn:
            case R.id.error_done_btn:
            case R.id.failed_done_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must have bound the views, since startEsimFlow uses progressImg straight
        // away.
        startEsimFlow();
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

}
