/*
 * Shows a progress animation while it waits for a network connection, then either opens a
 * code-entry screen or runs one eUICC profile operation chosen by the intent's operation extra.
 * onCreate reads the intent, registers the result receiver and schedules a delayed check, and
 * ActivityHandler runs handleOperation when that message arrives. Without a connection a dialog
 * offers wireless settings, and onRestart schedules the check again until an operation has been
 * sent. Enable, delete and erase each pass EuiccManager a broadcast PendingIntent, and
 * resultReceiver reads each reply and either starts a resolution screen or finishes, with a toast
 * and a refresh result on some paths.
 */
package com.bradator.android.euicc.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.euicc.EuiccManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.bradator.android.euicc.R;
import com.bradator.android.euicc.activity.lui.LUIBaseActivity;

import java.lang.ref.WeakReference;

import euicc.NetworkChecker;
import euicc.PendingIntentFlags;
import intent.ActivityIntent;

public class DownLoadPreCheckNetworkActivity extends LUIBaseActivity {
    private static final String TAG = DownLoadPreCheckNetworkActivity.class.getCanonicalName();

    @BindView(R.id.progress_img)
    ImageView progressImg;
    @BindView(R.id.insert_title)
    TextView tipTv;

    private EuiccManager euiccManager;

    /**
     * Read from the launching intent; the name only fills the enable progress text, while the
     * ICCID is mapped to a subscription id for enable and delete.
     */
    private String profileName;
    private String profileIccid;
    private boolean profileExists;
    /**
     * Set only on OK results, and checked by finishIfDone to decide whether the refresh result is
     * set.
     */
    private boolean resultSuccess = false;
    /**
     * True only from deleteProfile onward; enable and erase clear it.
     */
    private boolean deleting = false;
    /**
     * Set once the network check passes, even when the operation value matches no branch;
     * onRestart reads it so the check is not repeated.
     */
    private boolean operationSent = false;

    /**
     * Holds the activity only weakly, so a still-pending delayed message does not keep a finished
     * activity alive; onDestroy also clears the queue.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    static class ActivityHandler extends Handler {
        private WeakReference<DownLoadPreCheckNetworkActivity> activityRef;

        private ActivityHandler(DownLoadPreCheckNetworkActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message's what field is not inspected; any message delivered here runs
            // handleOperation, and nothing runs once the activity has been collected.
            if (activityRef != null) {
                DownLoadPreCheckNetworkActivity activity = activityRef.get();
                if (activity != null) {
                    activity.handleOperation();
                }
            }
        }
    }

    /**
     * Runs handleOperation 800 ms later. It is called from onCreate and again from onRestart, so
     * coming back from wireless settings repeats the check; coming back from a resolution screen
     * does not repeat an operation already sent.
     */
    private void scheduleCheck() {
        Message message = new Message();
        message.what = 1;
        handler.sendMessageDelayed(message,800);
    }

    private void handleOperation() {
        // Default -1 means no profile operation; 0 enables, 2 deletes and 3 erases, and any other
        // value sends nothing while still marking the operation as sent. For example, operation 2
        // with a connection reaches deleteProfile.
        int operation = getIntent().getIntExtra("operation", -1);
        if (NetworkChecker.isConnected(getApplicationContext())) {
            operationSent = true;
            if (operation == -1) {
                // IS_SCAN defaults to true, so a caller that passes no extras lands on the
                // scanner; finish keeps this check screen out of the back stack.
                boolean isScan = getIntent().getBooleanExtra("IS_SCAN", true);
                Intent intent = isScan ? new ActivityIntent(this, CodeScannerActivity.class) : new ActivityIntent(this, InputCodeActivity.class);
                startActivity(intent);
                finish();
            } else if (operation == 0) {
                enableProfile();
            } else if (operation == 2) {
                deleteProfile();
            } else if (operation == 3) {
                eraseProfiles();
            }
        } else {
            // No connection: nothing is sent and operationSent stays false; OK leaves for wireless
            // settings and Cancel dismisses the dialog and backs out.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(getResources().getString(R.string.no_network_dialog_title));
            builder.setMessage(getResources().getString(R.string.no_network_dialog_message));
            builder.setPositiveButton(R.string.ok_button, (dialog, which) -> startSettingsAction(Settings.ACTION_WIRELESS_SETTINGS, dialog, which));
            builder.setNegativeButton(R.string.cancel_button, (dialog, which) -> dismissAndBack(dialog, which));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Must run before scheduleCheck's message fires. All three operations use euiccManager, and
     * their callbacks reach this activity only through the receiver registered here.
     */
    private void readIntentState() {
        euiccManager = (EuiccManager) getSystemService(Context.EUICC_SERVICE);
        registerResultReceiver();
        profileName = getIntent().getStringExtra("profile_name");
        profileIccid = getIntent().getStringExtra("profile_iccid");
    }

    private void startSettingsAction(String action, DialogInterface dialog, int which) {
        startActivity(new Intent(action));
    }

    private void dismissAndBack( DialogInterface dialog, int which) {
        dialog.dismiss();
        onBackPressed();
    }

    public void notifyRefreshResult() {
        // Result code 10001 with the luisetting_refresh extra tells the launching screen to
        // refresh; it only reaches a caller that started this activity for a result, and has to be
        // set before finish.
        Intent i = new Intent();
        i.putExtra("luisetting_refresh", true);
        setResult(10001, i);
    }

    public void deleteProfile() {
        deleting = true;
        tipTv.setText(getString(R.string.removing_carrier));
        // getSubscriptionId maps the ICCID; when it yields INVALID_SUBSCRIPTION_ID the method
        // stops after dismissProgress and no callback is requested.
        int subscriptionId = getSubscriptionId(profileIccid);
        Log.d(TAG, " iccid:" + profileIccid + " subscriptionId:" + subscriptionId);
        if (subscriptionId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            dismissProgress();
            return;
        }
        // setPackage limits the callback broadcast to this app, and its action has to be one the
        // receiver's filter lists so the reply reaches onReceive.
        Intent intent = new Intent("com.bradator.android.euicc.delete_subscription");
        intent.setPackage(getPackageName());
        // Request code 106 keeps this PendingIntent distinct from the enable, erase and resolution
        // ones, which use 104, 109 and 108.
        PendingIntent callbackIntent = PendingIntent.getBroadcast(
            this,
            106,
            intent,
            PendingIntentFlags.getFlags());
        euiccManager.deleteSubscription(subscriptionId, callbackIntent);
    }


    public void enableProfile() {
        // Cleared so an OK reply is read by its enable_subscription action instead of as a delete.
        deleting = false;
        tipTv.setText(getString(R.string.privileged_action_switch_sub_dialog_progress, profileName));
        int subscriptionId = getSubscriptionId(profileIccid);
        Log.d(TAG, " iccid:" + profileIccid + " subscriptionId:" + subscriptionId);
        if( subscriptionId == SubscriptionManager.INVALID_SUBSCRIPTION_ID ) {
            dismissProgress();
            return;
        }
        Intent intent = new Intent("com.bradator.android.euicc.enable_subscription");
        intent.setPackage(getPackageName());
        PendingIntent callbackIntent = PendingIntent.getBroadcast(
            this,
            104,
            intent,
            PendingIntentFlags.getFlags());
        euiccManager.switchToSubscription(subscriptionId, callbackIntent);
    }

    /**
     * Each result finishes the activity, except a resolvable error whose resolution screen starts.
     * An OK delete, reset, enable or resolution also sets the refresh result first.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = getResultCode();
            String action = intent.getAction();
            // This test comes first, so while deleting is true an OK reply counts as a delete
            // success whatever its action, before the action-based test below sees it.
            if(deleting && result==EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK){
                DownLoadPreCheckNetworkActivity.this.showToast(getString(R.string.delete_success));
                resultSuccess = true;
                finishIfDone();
                return;
            }
            // An OK resolve_subscription reply, which comes from a finished resolution screen,
            // gets no toast but still sets the refresh result.
            if (result==EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK &&
                ("com.bradator.android.euicc.reset_subscription".equals(action) || "com.bradator.android.euicc.enable_subscription".equals(action)
                    || "com.bradator.android.euicc.resolve_subscription".equals(action)) ) {
                if("com.bradator.android.euicc.reset_subscription".equals(action)){
                    DownLoadPreCheckNetworkActivity.this.showToast(getString(R.string.reset_success));
                }else if("com.bradator.android.euicc.enable_subscription".equals(action)){
                    DownLoadPreCheckNetworkActivity.this.showToast(getString(R.string.enable_success));
                }
                resultSuccess = true;
                finishIfDone();
                return;
            }

            // The received intent is handed back to startResolutionActivity. The resolution
            // outcome later arrives as a resolve_subscription broadcast, so the screen waits for
            // it. Failures to start it are only logged, and the screen finishes.
            if(EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR==result){

                Intent resolveIntent = new Intent("com.bradator.android.euicc.resolve_subscription");
                resolveIntent.setPackage(getPackageName());
                PendingIntent callbackIntent = PendingIntent.getBroadcast(DownLoadPreCheckNetworkActivity.this,
                    108,
                    resolveIntent,
                    PendingIntentFlags.getFlags());
                try {
                    euiccManager.startResolutionActivity(DownLoadPreCheckNetworkActivity.this, 108, intent, callbackIntent);
                    return;
                } catch (Exception e) {
                    Log.d(TAG,e.toString());
                }
            }else if(EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_ERROR==result){
                // Default -100 marks a missing detailed code and is only logged; the toast depends
                // on the action alone.
                int errorCode = intent.getIntExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DETAILED_CODE,-100);
                Log.d(TAG, "onReceive error detailedCode:" + errorCode);

                // An action with no case here, such as an error for diable_subscription, shows no
                // toast but still finishes below.
                switch (action){
                    case "com.bradator.android.euicc.resolve_subscription":
                    case "com.bradator.android.euicc.download_subscription": {
                        DownLoadPreCheckNetworkActivity.this.showToast(getString(R.string.download_fail_dialog_text_no_carrier_name));
                    }
                    break;
                    case "com.bradator.android.euicc.reset_subscription":
                    {
                        DownLoadPreCheckNetworkActivity.this.showToast(getString(R.string.reset_fail_text));
                    }
                    break;
                    case "com.bradator.android.euicc.enable_subscription":
                    case "com.bradator.android.euicc.switch_subscription": {
                        DownLoadPreCheckNetworkActivity.this.showToast(getString(R.string.enable_fail_text));
                    }
                    break;
                    case "com.bradator.android.euicc.delete_subscription": {
                        DownLoadPreCheckNetworkActivity.this.showToast(getString(R.string.remove_fail_text));
                    }
                    break;
                }
            }
            // Reached by every result not handled above: OK replies on other actions, errors,
            // other codes and resolutions that failed to start. It finishes without setting the
            // refresh result.
            Log.d(TAG, "action:" + intent.getAction());
            int errorCode = intent.getIntExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DETAILED_CODE, 0);
            Log.d(TAG, "onReceive resultCode:" + result + " detailedCode:" + errorCode);
            if (profileIccid != null) {
                profileExists = hasActiveEmbeddedSubscription(profileIccid);
            }
            finish();
        }
    };

    /**
     * Both callers set resultSuccess first, so on these paths the refresh result is always set
     * before finishing.
     */
    public void finishIfDone() {
        if (resultSuccess) {
            notifyRefreshResult();
        }
        finish();
    }

    public void registerResultReceiver() {
        // Registered with a broadcast permission, so only senders holding that permission can
        // deliver these actions; every callback action this class sends is listed.
        IntentFilter filter = new IntentFilter("com.bradator.android.euicc.resolve_subscription");
        filter.addAction("com.bradator.android.euicc.enable_subscription");
        filter.addAction("com.bradator.android.euicc.diable_subscription");
        filter.addAction("com.bradator.android.euicc.delete_subscription");
        filter.addAction("com.bradator.android.euicc.reset_subscription");
        registerReceiver(resultReceiver, filter, "com.bradator.lpa.permission.BROADCAST", null);
    }

    public void eraseProfiles(){
        // Erase needs no subscription id, so unlike enable and delete it has no early return; an
        // OK reply arrives as reset_subscription.
        deleting = false;
        tipTv.setText(getString(R.string.erasing_carriers));
        Intent intent = new Intent("com.bradator.android.euicc.reset_subscription");
        intent.setPackage(getPackageName());
        PendingIntent callbackIntent = PendingIntent.getBroadcast(this,
            109,
            intent,
            PendingIntentFlags.getFlags());
        euiccManager.eraseSubscriptions(callbackIntent);
    }

    public void unregisterResultReceiver() {
        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_pre_check_network;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on super.onCreate having set the layout and bound progressImg, and on its
        // drawable being an AnimatedVectorDrawable, or the cast fails.
        AnimatedVectorDrawable progressDrawable = (AnimatedVectorDrawable) progressImg.getDrawable();
        progressDrawable.start();

        readIntentState();
        scheduleCheck();
    }

    @Override
    protected void onDestroy() {
        unregisterResultReceiver();
        // Dropping queued messages stops a pending check from running handleOperation after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!operationSent) {
            scheduleCheck();
        }
    }

}
