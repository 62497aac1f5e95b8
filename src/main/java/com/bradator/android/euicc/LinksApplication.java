package com.bradator.android.euicc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bradator.android.euicc.activity.lui.SubscriptionViewModel;
import com.bradator.android.euicc.service.DSService;

import app.network.ServiceFactory;

/**
 * The application: holds the one SubscriptionViewModel that every LUI screen shares, and the
 * application context that PreferenceStore reads.
 */
public class LinksApplication extends Application {

    private static Context context;

    private SubscriptionViewModel subscriptionViewModel;

    public static Context getContext() {
        return context;
    }

    public SubscriptionViewModel getSubscriptionViewModel() {
        return subscriptionViewModel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ServiceFactory.init(this, getCacheDir().getAbsolutePath(), false, null);
        subscriptionViewModel = new SubscriptionViewModel(this);
        // Fills DsSubscriptionCache, so that the profile list can offer the SM-DS's subscriptions.
        startService(new Intent(this, DSService.class));
    }
}
