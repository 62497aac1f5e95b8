/*
 * Shows the eUICC's EID and its installed profiles, and runs reset, default SM-DP+ address editing
 * and SM-DS address lookup through the platform EuiccManager and EuiccCardManager. Startup reads
 * the EID on an io thread. When it arrives on the main thread, onEidLoaded registers the
 * subscriptions listener and the result receiver and builds the list, and hasEid keeps the menu
 * and the add-carrier row inert until then. The activity's profiles list is shared by reference
 * with ProfileAdapter, so syncProfiles and refreshProfiles change it in place and then notify the
 * adapter.
 */
package com.bradator.android.euicc.activity.lui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.euicc.EuiccProfileInfo;
import android.telephony.SubscriptionManager;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccCardManager;
import android.telephony.euicc.EuiccManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.internal.widget.LinearLayoutManager;
import com.android.internal.widget.RecyclerView;
import com.bradator.android.euicc.R;
import com.bradator.android.euicc.activity.DownLoadESIMActivity;
import com.bradator.android.euicc.activity.DownLoadPreActivity;

import ds.DsSubscriptionCache;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import euicc.DialogUtils;
import euicc.KeyboardUtil;
import euicc.PendingIntentFlags;

import euicc.parser.ProfileInfo;

import java.util.ArrayList;
import java.util.List;

public class LUIActivity extends LUIBaseActivity {
    private static final String TAG = "LUIActivity";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.eid_tv)
    TextView mEIDTextView;
    @BindView(R.id.profile_recycler)
    RecyclerView mProfileRecycleView;
    private EuiccManager euiccManager;
    private EuiccCardManager euiccCardManager;
    private SubscriptionManager subscriptionManager;
    private String eid;

    private ProfileAdapter profileAdapter;

    /**
     * True from the moment resetSubscriptions asks for the erase until a reset broadcast reaches
     * resultReceiver.
     */
    private boolean resetPending = false;

    private Disposable disposable;

    private boolean receiverRegistered = false;

    /**
     * Set only by onEidLoaded, and stays false when eUICC is disabled, when the EID read fails or
     * when it returns null; onClick and onOptionsItemSelected ignore their actions while it is
     * false.
     */
    private boolean hasEid = false;


    @Override
    public int getLayoutId() {
        return R.layout.activity_lui;
    }

    @OnClick({R.id.eid_view, R.id.add_carrier_rl})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eid_view:
                DialogUtils.showTextDialog(this, eid);
                break;
            case R.id.add_carrier_rl:
                // Only the add-carrier row waits for the EID; the EID row opens its dialog at any
                // time.
                if (!hasEid) return;
                startActivity(new Intent(this, DownLoadPreActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle(R.string.lui_title);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.google_blue_600));
        setSupportActionBar(mToolbar);
        /**
         * The euicc service is available as a system service, but it might be disabled.
         */
        euiccManager = (EuiccManager) getSystemService(EUICC_SERVICE);
        euiccCardManager = (EuiccCardManager) getSystemService(EUICC_CARD_SERVICE);
        subscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // When eUICC is disabled the method returns before the EID load is subscribed, so
        // disposable stays null, the receiver is never registered and hasEid stays false.
        if (!euiccManager.isEnabled()) {
            Log.e(TAG, "Euicc is not enabled!");
            return;
        }


        // readEid runs on an io thread and onEidLoaded on the main thread, since it touches views;
        // onDestroy disposes this subscription so a late EID does not reach a destroyed activity.
        disposable = Observable.fromCallable(this::readEid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEidLoaded, LUIActivity::onEidError);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lui, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Safe to call even if the receiver was never registered, because unregisterResultReceiver
        // checks receiverRegistered first.
        unregisterResultReceiver();
        subscriptionManager.removeOnSubscriptionsChangedListener(subscriptionsListener);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returning true consumes every menu click until the EID is known, so no card request is
        // made with a null EID.
        if (!hasEid)return true;
        switch (item.getItemId()) {
            case R.id.item_ds:
                // The SM-DS address arrives on the executor thread, so showDsAddress hands it to
                // the main-looper handler, which shows the dialog.
                requestSmdsAddress(this::showDsAddress);
                break;
            case R.id.item_set:
                showSettingsDialog();
                break;
            case R.id.item_reset:
                new AlertDialog.Builder(this, R.style.MyAlertButton)
                        .setTitle(getString(R.string.confirm_reset))
                        .setMessage(getString(R.string.reset_tips))
                        .setPositiveButton(R.string.reset, this::confirmReset)
                        .setNegativeButton(R.string.cancel_button, LUIActivity::cancelReset)
                        .show();
                break;
            case R.id.item_info:
                startActivity(new Intent(this, EuiccInfoActivity.class));
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * The erase starts only from the positive button of the confirmation dialog.
     */
    private void confirmReset(DialogInterface d, int i) {
        resetSubscriptions();
    }

    private static void cancelReset(DialogInterface d, int i) {
        d.cancel();
    }

    /**
     * Bound to the main looper so dialogs built from executor-thread results are shown on the UI
     * thread. Message what 1 carries the SM-DS address as a String in obj; other what values are
     * ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                String address = (String) msg.obj;
                new AlertDialog.Builder(LUIActivity.this, R.style.MyAlertButton)
                        .setTitle(getString(R.string.ds_address))
                        .setMessage(address)
                        .setPositiveButton(R.string.ok_button, (d, i) -> cancelDialog(d, i))
                        .show();
            }
        }

        private static void cancelDialog(DialogInterface d, int i) {
            d.cancel();
        }
    };

    private void showDsAddress(String dsAddress) {
        handler.sendMessage(handler.obtainMessage(1, dsAddress));
    }

    /**
     * Handles the results of the subscription operations whose actions registerResultReceiver
     * lists, reading the result code the sender set on the broadcast.
     */
    public BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any result ends the progress indicator, whichever operation started it.
            dismissProgress();
            String action = intent.getAction();
            if ("com.bradator.android.euicc.reset_subscription".equals(action)) {
                resetPending = false;
            }
            Log.d(TAG, "action:" + action);
            Log.d(TAG, "intent:" + intent);
            int resultCode = this.getResultCode();
            Log.d(TAG, "onReceive resultCode:" + resultCode);
            // Resolvable error: let the system resolution activity handle it
            if (EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR == resultCode) {
                // The resolution activity reports back through this package-restricted action,
                // which the receiver also listens for, so the follow-up result comes back to this
                // method.
                final Intent resolutionIntent = new Intent("com.bradator.android.euicc.resolve_subscription");
                resolutionIntent.setPackage(getPackageName());
                PendingIntent callbackIntent = PendingIntent.getBroadcast(LUIActivity.this,
                        108, resolutionIntent, PendingIntentFlags.getFlags());
                try {
                    euiccManager.startResolutionActivity(LUIActivity.this, 108, intent, callbackIntent);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            } else if (EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_ERROR == resultCode) {
                // If the extra is missing, -100 is logged in its place.
                int detailedCode = intent.getIntExtra(
                        EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DETAILED_CODE, -100);
                Log.d(TAG, "onReceive error detailedCode:" + detailedCode);
            } else if ("com.bradator.android.euicc.reset_subscription".equals(action)) {
                showToast(context.getString(R.string.reset_success));
            }
        }
    };

    /**
     * Shared with profileAdapter by reference. It is only cleared and refilled, never reassigned,
     * so the adapter keeps showing the current contents.
     */
    private List<ProfileInfo> profiles = new ArrayList<>();

    private SubscriptionManager.OnSubscriptionsChangedListener subscriptionsListener = new SubscriptionManager.OnSubscriptionsChangedListener() {
        @Override
        public void onSubscriptionsChanged() {
            Log.d(TAG, "OnSubscriptionsChangedListener");
            // Any subscription change triggers a full resync of the list.
            syncProfiles();
        }
    };
    /**
     * An empty address is ignored without showing progress; because confirmAddressInput trims its
     * input first, an all-space entry is ignored too. Otherwise onSetDefaultResult dismisses the
     * progress shown here.
     */
    private void setDefaultSmdpAddress(String address) {
        if (address.isEmpty()) {
            return;
        }
        euiccCardManager.setDefaultSmdpAddress(eid, address, AsyncTask.THREAD_POOL_EXECUTOR, this::onSetDefaultResult);
        showProgress();
    }

    /**
     * Copies provider and profile names from the view model's EuiccProfileInfo list onto each
     * ProfileInfo with the same ICCID, and entries with no match keep their old names. When the
     * view model has no list yet, it returns without redrawing or dismissing progress.
     */
    private void refreshProfiles() {
        List<EuiccProfileInfo> newProfiles = getSubscriptionViewModel().getProfiles().getValue();
        if (newProfiles == null) return;
        profiles.forEach(profileInfo -> updateProfileFrom(newProfiles, profileInfo));
        getSubscriptionViewModel().updateSubscriptions(profiles);
        profileAdapter.notifyDataSetChanged();
        dismissProgress();
    }

    /**
     * Reloads the list from getSubscriptionInfoList, then fills in names from eUICC data. If the
     * view model's list is missing or shorter, for example 2 eUICC entries for 3 subscriptions, it
     * fetches eUICC profiles first and refreshes in onProfilesLoaded; otherwise it refreshes at
     * once.
     */
    private void syncProfiles() {
        List<ProfileInfo> newProfiles = getSubscriptionInfoList();
        // The list is replaced only when the contents differ as sets; equal contents leave it
        // untouched.
        if (!isSameContent(profiles, newProfiles)) {
            profiles.clear();
            if (!newProfiles.isEmpty()) profiles.addAll(newProfiles);
        }
        List<EuiccProfileInfo> currentEuiccProfiles = getSubscriptionViewModel().getProfiles().getValue();
        if (currentEuiccProfiles == null || currentEuiccProfiles.size() < profiles.size()) {
            getEuiccProfileInfoList(this::onProfilesLoaded);
        } else {
            refreshProfiles();
        }
    }

    private void requestDefaultAddress(LUIBaseActivity.ProfilesCallback<String> callback) {
        // The lambda runs on the executor thread and forwards the address only on RESULT_OK.
        euiccCardManager.requestDefaultSmdpAddress(eid, AsyncTask.THREAD_POOL_EXECUTOR, (result, address) -> onDefaultAddressResult(callback, result, address));
    }

    private void requestSmdsAddress(LUIBaseActivity.ProfilesCallback<String> callback) {
        euiccCardManager.requestSmdsAddress(eid, AsyncTask.THREAD_POOL_EXECUTOR, (result, address) -> onSmdsAddressResult(callback, result, address));
    }

    /**
     * The adapter receives the activity's own profiles list, so later in-place changes need only a
     * notifyDataSetChanged.
     */
    private void setupProfileList() {
        mProfileRecycleView.setLayoutManager(new LinearLayoutManager(this));
        profileAdapter = new ProfileAdapter(this, profiles);
        profileAdapter.setOnItemClickListener(this::openProfileSettings);
        mProfileRecycleView.setAdapter(profileAdapter);
        mProfileRecycleView.setNestedScrollingEnabled(false);
        // When the SM-DS cache holds subscriptions, a dialog lists them so the user can pick one
        // to download.
        if (DsSubscriptionCache.INSTANCE.hasSubscriptions()) {
            List<DownloadableSubscription> dsList = DsSubscriptionCache.INSTANCE.getSubscriptions();
            if (dsList.isEmpty()) return;
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ds, null, false);
            androidx.recyclerview.widget.RecyclerView recyclerView = dialogView.findViewById(R.id.ds_recycler_view);
            DSDialogAdapter dsAdapter = new DSDialogAdapter(dsList);
            recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(dsAdapter);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .show();
            dialogView.findViewById(R.id.cancel_button).setOnClickListener(v -> dismissDialog(dialog, v));
            dialogView.findViewById(R.id.confirm_button).setOnClickListener(view -> downloadSelectedProfile(dsAdapter, dsList, dialog, view));
        }
    }

    /**
     * For any result other than RESULT_OK the callback is never called, so callers get nothing on
     * failure.
     */
    private static void onDefaultAddressResult(ProfilesCallback<String> callback, int result, String address) {
        if (result == EuiccCardManager.RESULT_OK) {
            callback.accept(address);
        }
    }

    private static void onSmdsAddressResult(ProfilesCallback<String> callback, int result, String address) {
        if (result == EuiccCardManager.RESULT_OK) {
            callback.accept(address);
        }
    }
    /**
     * The position indexes the shared profiles list; the settings screen receives the ICCID of
     * that profile.
     */
    private void openProfileSettings(int position) {
        Intent intent = new Intent(this, LUISettingActivity.class);
        intent.putExtra("profile_iccid", profiles.get(position).getIccid());
        startActivity(intent);
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void downloadSelectedProfile(DSDialogAdapter dsAdapter, List<DownloadableSubscription> dsList, AlertDialog dialog, View view) {
        // A negative selected position means nothing is chosen, and the dialog stays open.
        if (dsAdapter.getSelectedPosition() < 0) return;
        Intent intent = new Intent(this, DownLoadESIMActivity.class);
        // The chosen subscription's encoded activation code travels under the same scan_result
        // key, and download_from_ds marks where it came from.
        intent.putExtra("scan_result", dsList.get(dsAdapter.getSelectedPosition()).getEncodedActivationCode());
        intent.putExtra("download_from_ds", true);
        startActivity(intent);
        dialog.dismiss();
    }

    private static void fillAddress(EditText editText, String address) {
        // A null or empty address leaves the field and its hint as they are; otherwise the cursor
        // is placed after the filled text.
        if (address != null && !address.isEmpty()) {
            editText.setText(address);
            editText.setSelection(address.length());
        }
    }

    private void confirmAddressInput(EditText editText, DialogInterface d, int i) {
        setDefaultSmdpAddress(editText.getText()
                .toString()
                .trim());
    }

    private static void cancelInput(DialogInterface d, int i) {
        d.cancel();
    }

    private static void focusAndShowKeyboard(EditText editText) {
        editText.requestFocus();
        KeyboardUtil.showKeyboard(editText);
    }

    /**
     * Draws one row per ProfileInfo and reports taps by position to the listener the activity
     * sets.
     */
    class ProfileAdapter extends RecyclerView.Adapter<ProfileViewHolder> {
        private List<ProfileInfo> profiles;
        Context context;

        public ProfileAdapter(Context context, List<ProfileInfo> profiles) {
            this.context = context;
            this.profiles = profiles;
        }

        @Override
        public void onBindViewHolder(ProfileViewHolder holder, int position) {
            // The listener captures the position at bind time, and openProfileSettings uses it to
            // index the list.
            holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
            ProfileInfo profile = profiles.get(position);
            holder.iccidText.setText(profile.getIccid());
            holder.nameText.setText(profile.getProfileName());
            holder.providerText.setText(profile.getServiceProviderName());
            // The status view is marked selected only for enabled profiles, alongside the enabled
            // or disabled text.
            if (profile.isEnabled()) {
                holder.statusText.setSelected(true);
                holder.statusText.setText(getString(R.string.profile_enabled));
            } else {
                holder.statusText.setSelected(false);
                holder.statusText.setText(getString(R.string.profile_disabled));
            }
        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }

        @Override
        public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cardView = LayoutInflater.from(context).inflate(R.layout.item_profile_lui, parent, false);
            return new ProfileViewHolder(cardView);
        }

        private void onItemClicked(int position, View v) {
            if (itemClickListener != null) itemClickListener.onItemClick(position);
        }

        private OnItemClickListener itemClickListener;

        private void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ProfileViewHolder extends RecyclerView.ViewHolder {
        TextView iccidText, nameText, providerText, statusText;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            iccidText = itemView.findViewById(R.id.iccid_tv);
            nameText = itemView.findViewById(R.id.name_tv);
            providerText = itemView.findViewById(R.id.provider_tv);
            statusText = itemView.findViewById(R.id.status_tv);
        }
    }

    private String readEid() throws Exception {
        return euiccManager.getEid();
    }

    private void onEidLoaded(String eid) throws Exception {
        this.eid = eid;
        // A null EID leaves hasEid false, but the listener, receiver and profile list are still
        // set up.
        this.hasEid = eid != null;
        mEIDTextView.setText(eid);
        if (subscriptionManager != null) {
            subscriptionManager.addOnSubscriptionsChangedListener(subscriptionsListener);
        }
        registerResultReceiver();
        setupProfileList();
    }

    /**
     * Failures are only logged; hasEid stays false, so EID-dependent actions remain blocked.
     */
    private static void onEidError(Throwable t) throws Exception {
        Log.e(TAG, "getEid", t);
    }

    private void showSettingsDialog() {
        // Use existing input dialog
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_input, null, false);
        EditText addressInput = dialogView.findViewById(R.id.subscription_name_tv);
        addressInput.setHint(getString(R.string.input_dp_address));
        // The address arrives on the executor's thread; the view is filled on the main thread.
        requestDefaultAddress(defaultAddress -> addressInput.post(() -> fillAddress(addressInput, defaultAddress)));
        new AlertDialog.Builder(this, R.style.MyAlertButton)
                .setTitle(getString(R.string.input_dp_address_title))
                .setView(dialogView)
                .setPositiveButton(R.string.ok_button, (d, i) -> confirmAddressInput(addressInput, d, i))
                .setNegativeButton(R.string.cancel_button, (d, i) -> cancelInput(d, i))
                .show();
        // Waits 300 ms so the dialog is on screen before the field takes focus and the keyboard
        // opens.
        addressInput.postDelayed(() -> focusAndShowKeyboard(addressInput), 300);
    }

    private void resetSubscriptions() {
        Intent intent = new Intent("com.bradator.android.euicc.reset_subscription");
        intent.setPackage(getPackageName());
        // The callback broadcast carries the package-restricted reset action that resultReceiver
        // listens for.
        PendingIntent callbackIntent = PendingIntent.getBroadcast(this, 113, intent, PendingIntentFlags.getFlags());
        // Deletes operational profiles and resets the default SM-DP+ address in a single request.
        euiccManager.eraseSubscriptions(EuiccCardManager.RESET_OPTION_DELETE_OPERATIONAL_PROFILES
                | EuiccCardManager.RESET_OPTION_RESET_DEFAULT_SMDP_ADDRESS, callbackIntent);
        showProgress();
        resetPending = true;
    }

    public void registerResultReceiver() {
        // This flag lets unregisterResultReceiver skip unregisterReceiver when registration never
        // ran. Unregistering an unknown receiver throws IllegalArgumentException.
        receiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter("com.bradator.android.euicc.resolve_subscription");
        intentFilter.addAction("com.bradator.android.euicc.download_subscription");
        intentFilter.addAction("com.bradator.android.euicc.delete_subscription");
        intentFilter.addAction("com.bradator.android.euicc.enable_subscription");
        intentFilter.addAction("com.bradator.android.euicc.switch_subscription");
        intentFilter.addAction("com.bradator.android.euicc.reset_subscription");
        // The priority applies only to ordered broadcasts, and the permission limits senders to
        // apps that hold it.
        intentFilter.setPriority(1000);
        this.registerReceiver(resultReceiver, intentFilter, "com.bradator.lpa.permission.BROADCAST", null);
    }

    public void unregisterResultReceiver() {
        if (receiverRegistered && resultReceiver != null) {
            unregisterReceiver(resultReceiver);
            receiverRegistered = false;
        }
    }

    private void onSetDefaultResult(int result, Void res) {
        dismissProgress();
        Log.d(TAG, "setDefaultSmdpAddress result = " + result);
    }

    private static boolean matchesIccid(ProfileInfo profileInfo, EuiccProfileInfo euiccProfileInfo) {
        // Matches when both ICCIDs hold the same characters.
        return profileInfo.getIccid().contentEquals(euiccProfileInfo.getIccid());
    }

    private static void copyProfileInfo(ProfileInfo profileInfo, EuiccProfileInfo euiccProfileInfo) {
        profileInfo.setServiceProviderName(euiccProfileInfo.getServiceProviderName());
        profileInfo.setProfileName(euiccProfileInfo.getProfileName());
    }

    private static void updateProfileFrom(List<EuiccProfileInfo> newProfiles, ProfileInfo profileInfo) {
        newProfiles.stream().filter(p -> matchesIccid(profileInfo, p)).findFirst()
                .ifPresent(p -> copyProfileInfo(profileInfo, p));
    }

    /**
     * Compares two lists as sets: order and duplicates are ignored, so [A, B] against [B, A, A] is
     * true, and a null on either side also counts as the same.
     */
    public <T> boolean isSameContent(List<T> oldList, List<T> newList) {
        if (oldList == null || newList == null) {
            return true;
        }
        return oldList.containsAll(newList) && newList.containsAll(oldList);
    }

    /**
     * Every load, whatever the array holds, ends in refreshProfiles, which reads the view model's
     * list.
     */
    private void onProfilesLoaded(EuiccProfileInfo[] profiles) {
        refreshProfiles();
    }
}
