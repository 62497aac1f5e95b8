/*
 * Shows one eSIM profile, picked by the ICCID in the starting intent, and lets the user enable,
 * disable, erase or rename it through EuiccManager. Each request is a broadcast PendingIntent with
 * its own action. The anonymous receiver gets every result, shows a toast on failure, and on
 * success either closes the screen (after an erase) or reloads the subscription list and redraws
 * the views. The views read the shared fields profileInfo, iccid and profileName. The deleting
 * flag tells the receiver which results still count.
 */
package com.bradator.android.euicc.activity.lui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.telephony.euicc.EuiccManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradator.android.euicc.R;

import java.util.List;

import euicc.KeyboardUtil;
import euicc.PendingIntentFlags;
import euicc.PreferenceStore;
import euicc.parser.ProfileInfo;

/**
 * Views are bound by ButterKnife, and taps on the switch row and erase button arrive in onClick;
 * confirmation dialogs stand between every tap and an EuiccManager call.
 */
public class LUISettingActivity extends LUIBaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.status_tv)
    TextView mStatusText;
    @BindView(R.id.status_switch)
    SwitchCompat mSwitch;
    @BindView(R.id.switch_layout)
    LinearLayout mSwitchLayout;
    @BindView(R.id.iccid_tv)
    TextView mIccidTv;
    @BindView(R.id.profile_type_tv)
    TextView mProfileTypeTv;
    @BindView(R.id.name_tv)
    TextView mNameTv;
    @BindView(R.id.provider_tv)
    TextView mProviderTv;
    @BindView(R.id.state_tv)
    TextView mStateTv;
    @BindView(R.id.time_tv)
    TextView mTimeTv;
    /**
     * Current snapshot of the shown profile. updateViews and onClick dereference it without a null
     * check, so the ICCID must match a known subscription.
     */
    private ProfileInfo profileInfo;
    /**
     * profileName is the nickname, or the provider name when there is no nickname. updateViews
     * sets it, and the disable and enable dialogs and progress text use it.
     */
    private String iccid, profileName;
    private EuiccManager euiccManager;
    /**
     * Set once an erase request is sent. Until that request fails, only the delete result is acted
     * on.
     */
    private boolean deleting = false;
    /**
     * Set from profileInfo.isEnabled() each time the views are redrawn.
     */
    private boolean active = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so results that arrive while the
     * screen is gone are not handled here.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int resultCode = getResultCode();
            String action = intent.getAction();
            Log.d("LPA_LUISettingActivity", "action = " + action + " | resultCode = " + resultCode);
            // The progress is dismissed before the result code is checked, so it closes on
            // success, error and resolvable error alike.
            dismissProgress();
            if (EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK == resultCode) {
                handleAction(action);
            } else if (EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR == resultCode) {
                Intent resolutionIntent = new Intent("com.bradator.android.euicc.resolve_subscription");
                resolutionIntent.setPackage(getPackageName());
                PendingIntent callbackIntent = PendingIntent.getBroadcast(LUISettingActivity.this, 108, resolutionIntent, PendingIntentFlags.getFlags());
                try {
                    euiccManager.startResolutionActivity(LUISettingActivity.this, 108, intent, callbackIntent);
                } catch (Exception e) {
                    Log.d("LPA_LUISettingActivity", e.toString());
                }
            } else if (EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_ERROR == resultCode) {
                // If the extra is missing, the default -100 shifts to 255 (0xFFFFFF9C >>> 24), so
                // it never matches 12 and falls into the failure toasts.
                int detailedCode = intent.getIntExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DETAILED_CODE, -100);
                // the upper byte of the detailed code holds the operation code
                int operationCode=detailedCode>>>24;
                Log.d("LPA_LUISettingActivity", "onReceive error detailedCode:"+detailedCode+", | operationCode = " + operationCode);
                // operation code 12 is handled like a successful result
                if(operationCode==12){
                    handleAction(action);
                }else{
                    // Only the failed delete clears deleting, so later results are acted on again
                    // after a failed erase. Actions with no case here end with just the progress
                    // dismissed.
                    switch (action) {
                        case "com.bradator.android.euicc.reset_subscription":
                            showToast(getString(R.string.reset_fail_text));
                            break;
                        case "com.bradator.android.euicc.enable_subscription":
                            showToast(getString(R.string.enable_fail_text));
                            break;
                        case "com.bradator.android.euicc.diable_subscription":
                            showToast(getString(R.string.disable_fail_text));
                            break;
                        case "com.bradator.android.euicc.delete_subscription":
                            deleting = false;
                            showToast(getString(R.string.remove_fail_text));
                            break;
                        case "com.bradator.android.euicc.resolve_subscription":
                        case "com.bradator.android.euicc.download_subscription":
                            showToast(getString(R.string.download_fail_dialog_text_no_carrier_name));
                            break;
                        case "com.bradator.android.euicc.switch_subscription":
                            showToast(getString(R.string.enable_fail_text));
                            break;
                    }
                }
            }

        }

        // Handles a successful result. While an erase is pending, only the delete action does
        // anything: it drops the stored time entry for this ICCID, the same key initViews reads,
        // and closes the screen.
        private void handleAction(String action) {
            if (deleting) {
                if ("com.bradator.android.euicc.delete_subscription".equals(action)) {
                    PreferenceStore.INSTANCE.remove(iccid);
                    finish();
                }
            } else {
                // A reset, resolve or rename result falls through to the refresh below. For enable
                // and disable, the switch is set at once, but updateViews sets it again from the
                // reloaded profile.
                if ("com.bradator.android.euicc.reset_subscription".equals(action)){}
                else if ("com.bradator.android.euicc.enable_subscription".equals(action)) {
                    mSwitch.setChecked(true);
                }
                else if ("com.bradator.android.euicc.diable_subscription".equals(action)) {
                    mSwitch.setChecked(false);
                }
                else if ("com.bradator.android.euicc.rename_subscription".equals(action)) {
                    mSwitch.setChecked(false);
                }
                active = hasActiveEmbeddedSubscription(iccid);
                // Reloads the shared list first, so that getSubscriptionByIccid returns the state
                // after the operation.
                getSubscriptionViewModel().updateSubscriptions(getSubscriptionInfoList());
                profileInfo=getSubscriptionByIccid(iccid);
                updateViews();
            }
        }
    };

    @OnClick({R.id.switch_layout, R.id.erase_btn})
    public void onClick(View view) {
        // The nickname takes priority over the provider name in the enable, switch and erase
        // dialogs.
        String name=profileInfo.getNickname()!=null?profileInfo.getNickname().toString():profileInfo.getProviderName();
        switch (view.getId()) {
            case R.id.switch_layout:
                // The switch is not clickable on its own, so its checked state here always comes
                // from the last updateViews or result.
                if (mSwitch.isChecked()) {
                    AlertDialog.Builder switchConfirmBuilder = new AlertDialog.Builder(this, R.style.MyAlertButton);
                    switchConfirmBuilder.setTitle(getString(R.string.privileged_action_disable_sub_dialog_title, profileName));
                    switchConfirmBuilder.setNegativeButton(R.string.cancel_button, (dialogInterface, which) -> dialogInterface.dismiss());
                    switchConfirmBuilder.setPositiveButton(R.string.yes_button, (dialogInterface, which) -> disableSubscription());
                    switchConfirmBuilder.show();
                } else {
                    // When another profile is already active, the dialog asks to switch from the
                    // first active profile instead of just enabling. With no active profile, the
                    // message is null and the confirm button reads yes.
                    List<ProfileInfo> activeProfiles = getActiveSubscriptionInfos();
                    String currProfileName = "";
                    if (!activeProfiles.isEmpty()) {
                        ProfileInfo activeProfile = activeProfiles.get(0);
                        currProfileName = activeProfile.getNickname()!=null ? activeProfile.getNickname().toString() : activeProfile.getProviderName();
                    }
                    AlertDialog.Builder switchConfirmBuilder = new AlertDialog.Builder(this, R.style.MyAlertButton);
                    switchConfirmBuilder.setTitle(activeProfiles.isEmpty() ? getString(R.string.privileged_action_enable_sub_dialog_title, name) : getString(R.string.privileged_action_switch_sub_dialog_title, name));
                    switchConfirmBuilder.setMessage(activeProfiles.isEmpty() ? null : getString(R.string.privileged_action_switch_sub_dialog_text_downloaded, name, currProfileName));
                    switchConfirmBuilder.setNegativeButton(R.string.cancel_button, (dialogInterface, which) -> dialogInterface.dismiss());
                    String confirmText = activeProfiles.isEmpty() ? getString(R.string.yes_button) : getString(R.string.privileged_action_switch_sub_dialog_confirm, name);
                    switchConfirmBuilder.setPositiveButton(confirmText, (dialogInterface, which) -> enableSubscription());
                    switchConfirmBuilder.show();
                }
                break;
            case R.id.erase_btn:
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertButton);
                builder.setTitle(getString(R.string.erase_sim_dialog_title));
                builder.setMessage(getString(R.string.erase_sim_dialog_text, name));
                builder.setNegativeButton(R.string.cancel_button, (dialogInterface, i) -> dialogInterface.dismiss());
                builder.setPositiveButton(R.string.erase_sim_confirm_button, (dialog, which) -> eraseSubscription());
                builder.show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must be set before the receiver is registered, because the resolvable-error
        // branch calls it.
        euiccManager = (EuiccManager) getSystemService(EUICC_SERVICE);
        registerSubscriptionReceiver();
        initViews();
    }

    /**
     * Reads the ICCID and stored time, sets up the toolbar, then loads the profile and draws it.
     */
    public void initViews() {
        mToolbar.setTitle("");
        iccid = getIntent().getStringExtra("profile_iccid");
        mToolbar.setNavigationIcon(R.drawable.vector_left_back_blue);
        mIccidTv.setText(getString(R.string.esim_iccid, iccid));
        // Shows "-" when no time was stored for this ICCID.
        String time = PreferenceStore.INSTANCE.get(iccid, "-");
        mTimeTv.setText(getString(R.string.esim_time, time));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> onBackClicked(v));
        // The shared list is read fresh here and after each result: the list screen may not be
        // running (started on its own, or restored after the process died) to keep it current.
        getSubscriptionViewModel().updateSubscriptions(getSubscriptionInfoList());
        profileInfo = getSubscriptionByIccid(iccid);
        updateViews();
        // The switch is made non-clickable so that a tap falls through to switch_layout's click
        // handler and its confirmation dialog.
        mSwitch.setClickable(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of Back are consumed, so the screen finishes only once, on
        // release, and onBackPressed is bypassed. The toolbar arrow still goes through
        // onBackPressed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                this.finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Redraws every field from profileInfo. A null nickname shows an empty title and name, and the
     * dialogs name the provider instead. The enabled flag drives the switch, state text, label and
     * background color together.
     */
    public void updateViews() {
        if (profileInfo.getNickname()!=null) {
            profileName=profileInfo.getNickname().toString();
            mToolbar.setTitle(profileName);
            mNameTv.setText(getString(R.string.esim_profile_name, profileName));
        } else {
            profileName = profileInfo.getProviderName();
            mToolbar.setTitle("");
            mNameTv.setText(getString(R.string.esim_profile_name, ""));
        }
        // Profile type and provider are written as resource label plus ": " plus the raw value.
        mProfileTypeTv.setText(getString(R.string.profile_type)+": "+profileInfo.getProfileType());
        mProviderTv.setText(getString(R.string.provider)+": "+profileInfo.getProviderName());
        active=profileInfo.isEnabled();
        mSwitch.setChecked(active);
        mStateTv.setText(getString(R.string.esim_state, getString(active ? R.string.profile_active : R.string.profile_inactive)));
        if (active) {
            mStatusText.setText(R.string.use_sim);
            mSwitchLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
        } else {
            mStatusText.setText(R.string.button_text_close);
            mSwitchLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.switch_grey));
        }
    }

    /**
     * Erases only after the subscription id resolves. An invalid id closes the progress and leaves
     * deleting false, so results keep updating the screen.
     */
    public void eraseSubscription() {
        showProgress(getString(R.string.erasing_sim));
        int subscriptionId = getSubscriptionId(iccid);
        Log.d("LPA_LUISettingActivity", " iccid:"+iccid+" subscriptionId:" + subscriptionId);
        if (subscriptionId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            dismissProgress();
            return;
        }
        // Set before the request is sent, so the receiver ignores other results from then on and
        // only a delete result finishes the screen.
        deleting = true;
        Intent intent = new Intent("com.bradator.android.euicc.delete_subscription");
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 106, intent, PendingIntentFlags.getFlags());
        euiccManager.deleteSubscription(subscriptionId, pendingIntent);
    }


    /**
     * Enabling is a switch to this profile's subscription id. The progress text names profileName,
     * as last set by updateViews.
     */
    public void enableSubscription() {
        showProgress(getString(R.string.dsds_switch_dialog_progress_text, profileName));
        int subscriptionId = getSubscriptionId(iccid);
        if (subscriptionId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            dismissProgress();
            return;
        }
        Intent intent = new Intent("com.bradator.android.euicc.enable_subscription");
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 104, intent, PendingIntentFlags.getFlags());

        euiccManager.switchToSubscription(subscriptionId, pendingIntent);
    }

    /**
     * Disabling switches to INVALID_SUBSCRIPTION_ID, which EuiccManager treats as deactivating the
     * current profile. No subscription id lookup is needed, so there is no early return.
     */
    public void disableSubscription() {
        showProgress(getString(R.string.privileged_action_disable_sub_dialog_progress));
        Intent intent = new Intent("com.bradator.android.euicc.diable_subscription");
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 105, intent, PendingIntentFlags.getFlags());
        // From API 33, the call takes the port of the profile being shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            euiccManager.switchToSubscription(SubscriptionManager.INVALID_SUBSCRIPTION_ID, profileInfo.getPortIndex(), pendingIntent);
        } else {
            euiccManager.switchToSubscription(SubscriptionManager.INVALID_SUBSCRIPTION_ID, pendingIntent);
        }
    }

    /**
     * The six actions match the PendingIntents sent by this screen. The permission argument limits
     * delivery to senders that hold it.
     */
    public void registerSubscriptionReceiver() {
        IntentFilter filter = new IntentFilter("com.bradator.android.euicc.resolve_subscription");
        filter.addAction("com.bradator.android.euicc.rename_subscription");
        filter.addAction("com.bradator.android.euicc.enable_subscription");
        filter.addAction("com.bradator.android.euicc.diable_subscription");
        filter.addAction("com.bradator.android.euicc.delete_subscription");
        filter.addAction("com.bradator.android.euicc.reset_subscription");
        registerReceiver(receiver, filter, "com.bradator.lpa.permission.BROADCAST", null);
    }

    public void unregisterSubscriptionReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lui_setting;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Rename opens the input dialog, and the item is still passed to the superclass.
        if (id == R.id.action_modify) {
            showRenameDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showRenameDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input, null, false);
        EditText nameInput = view.findViewById(R.id.subscription_name_tv);
        new AlertDialog.Builder(this, R.style.MyAlertButton)
                .setTitle(getString(R.string.esim_name))
                .setView(view)
                .setPositiveButton(R.string.ok_button, (di, i) -> onRenameConfirmClicked(nameInput, di, i))
                .setNegativeButton(R.string.cancel_button, (di, i) -> onRenameCancelClicked(di, i))
                .show();
        // Delayed so that focus and the soft keyboard are requested after the dialog is shown.
        nameInput.postDelayed(() -> focusAndShowKeyboard(nameInput), 300);

    }

    private void onRenameConfirmClicked(EditText et, DialogInterface dialogInterface, int i) {
        renameSubscription(et.getText().toString().trim());
    }

    /**
     * Sends the trimmed name, which can be empty, without a progress dialog. A success comes back
     * as rename_subscription and reloads the views with the new nickname.
     */
    public void renameSubscription(String nickName) {
        int subscriptionId = getSubscriptionId(iccid);
        Log.d("LPA_LUISettingActivity", " iccid:"+iccid+" subscriptionId:" + subscriptionId);
        // An ICCID with no live subscription id sends nothing and gives no feedback.
        if (subscriptionId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return;
        }
        Intent intent = new Intent("com.bradator.android.euicc.rename_subscription");
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 109, intent, PendingIntentFlags.getFlags());
        euiccManager.updateSubscriptionNickname(subscriptionId, nickName, pendingIntent);
    }

    private static void onRenameCancelClicked(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    private static void focusAndShowKeyboard(EditText et) {
        et.requestFocus();
        KeyboardUtil.showKeyboard(et);
    }

    @Override
    protected void onDestroy() {
        unregisterSubscriptionReceiver();
        super.onDestroy();
    }
}
