/*
 * Holds two separately updated lists for the eUICC screens: converted subscriptions and raw card
 * profiles. Outside code sees them only as read-only LiveData. Each update replaces a whole list
 * through setValue, so callers must be on the main thread.
 */
package com.bradator.android.euicc.activity.lui

import android.app.Application
import android.service.euicc.EuiccProfileInfo
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import euicc.parser.ProfileInfo

class SubscriptionViewModel(application: Application) : AndroidViewModel(application) {
    private val subscriptionsLiveData = MutableLiveData<List<ProfileInfo>>()
    private val profilesLiveData = MutableLiveData<List<EuiccProfileInfo>>()

    val subscriptions: LiveData<List<ProfileInfo>>
        get() = subscriptionsLiveData

    val profiles: LiveData<List<EuiccProfileInfo>>
        get() = profilesLiveData

    fun updateSubscriptions(newList: List<ProfileInfo>) {
        subscriptionsLiveData.value = newList
    }

    fun updateProfiles(newList: List<EuiccProfileInfo>) {
        profilesLiveData.value = newList
    }
}
