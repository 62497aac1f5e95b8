package com.bradator.android.euicc;

import android.app.Application;
import android.content.Context;

import com.bradator.android.euicc.activity.lui.SubscriptionViewModel;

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
        ServiceFactory.init2(this, getCacheDir().getAbsolutePath(), false, null);
        subscriptionViewModel = new SubscriptionViewModel(this);
    }
}
