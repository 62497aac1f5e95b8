/*
 * Fetches the SM-DS subscription list once per start. onCreate registers a receiver for a private
 * action. onStartCommand asks EuiccManager for the default downloadable list, passing a
 * PendingIntent that broadcasts that action back to this package. The receiver stores the result
 * in DsSubscriptionCache, then stops the service. onDestroy unregisters the receiver.
 */
package com.bradator.android.euicc.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Parcelable;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccManager;
import android.util.Log;

import ds.DsSubscriptionCache;

import euicc.PendingIntentFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the eUICC for the subscriptions the SM-DS offers, keeps them in DsSubscriptionCache for
 * the profile list's picker, then stops.
 */
public class DSService extends Service {
    private static final String TAG = "DSService";
    /**
     * The same string is used for the receiver's filter and the callback Intent, so the two must
     * stay equal.
     */
    private static final String ACTION = "com.bradator.android.euicc.ds_subscription_list";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive resultCode:" + getResultCode());
            // Any other result code leaves the cache as it was.
            if (getResultCode() == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK) {
                Parcelable[] offered = intent.getParcelableArrayExtra(
                        EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DOWNLOADABLE_SUBSCRIPTIONS);
                List<DownloadableSubscription> list = new ArrayList<>();
                // A missing extra yields an empty list, which still replaces whatever the cache
                // held.
                if (offered != null) {
                    for (Parcelable p : offered) {
                        list.add((DownloadableSubscription) p);
                    }
                }
                DsSubscriptionCache.INSTANCE.setSubscriptions(list);
            }
            // Stops after every result, successful or not.
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Only broadcasts from senders holding this permission reach the receiver.
        registerReceiver(receiver, new IntentFilter(ACTION), "com.bradator.lpa.permission.BROADCAST", null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EuiccManager euiccManager = (EuiccManager) getSystemService(Context.EUICC_SERVICE);
        // setPackage limits the callback broadcast to this app.
        Intent callback = new Intent(ACTION).setPackage(getPackageName());
        // The flags are mutable so that EuiccManager can attach its result extras. Request code
        // 120 identifies this PendingIntent.
        PendingIntent callbackIntent = PendingIntent.getBroadcast(this, 120, callback, PendingIntentFlags.getFlags());
        euiccManager.getDefaultDownloadableSubscriptionList(callbackIntent);
        // If the process is killed, the system does not restart the service to repeat the request.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
