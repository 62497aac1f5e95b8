/*
 * Gathers eSIM subscription data for the activities built on it. On creation it fetches the
 * subscription, eUICC and eUICC card services and the application's shared SubscriptionViewModel.
 * The subscription getters filter platform SubscriptionInfo lists down to embedded entries and
 * convert them to ProfileInfo. getEuiccProfileInfoList asks the card for its full profile list and
 * stores it in the view model. Profile and provider names come only from that stored list, so they
 * stay null until a profile request has returned. onCreate must run before any other member is
 * used, because the services are lateinit.
 */
package com.bradator.android.euicc.activity.lui

import android.content.Context
import android.os.Bundle
import android.service.euicc.EuiccProfileInfo
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.euicc.EuiccCardManager
import android.telephony.euicc.EuiccManager
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.bradator.android.euicc.LinksApplication
import com.bradator.android.euicc.base.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import euicc.parser.ProfileInfo
import java.util.concurrent.Executors

abstract class LUIBaseActivity : BaseActivity() {
    fun interface ProfilesCallback<T> {
        fun accept(t: T)
    }

    /**
     * Set by the first empty read that triggers a platform refresh and never reset, so each
     * activity instance waits for a refresh at most once.
     */
    private var refreshRequested = false
    protected lateinit var subscriptionViewModel: SubscriptionViewModel
    private lateinit var subscriptionManager: SubscriptionManager
    private lateinit var euiccManager: EuiccManager
    private lateinit var cardManager: EuiccCardManager

    /**
     * Removes every entry whose isEmbedded is false, in place, so the list passed in is changed; a
     * null list is left untouched.
     */
    private fun removeNonEmbedded(subscriptions: MutableList<SubscriptionInfo>?) {
        subscriptions?.let {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val current = iterator.next()
                if (!current.isEmbedded) {
                    iterator.remove()
                }
            }
        }
    }

    private fun convertSubscriptions(
        subscriptions: List<SubscriptionInfo>, active: Boolean
    ): List<ProfileInfo> {
        val allInfo: MutableList<ProfileInfo> = ArrayList()
        for (subscription in subscriptions) {
            allInfo.add(ProfileInfo.convertFromSubscriptionInfo(subscription, active))
        }

        Log.d(TAG, allInfo.toString())
        return allInfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        subscriptionManager =
            getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        euiccManager = getSystemService(Context.EUICC_SERVICE) as EuiccManager
        cardManager = getSystemService(Context.EUICC_CARD_SERVICE) as EuiccCardManager
        subscriptionViewModel = (application as LinksApplication).subscriptionViewModel
    }

    /**
     * For each active embedded subscription, looks up the cached card profile with the same ICCID.
     * With no match, or with no profiles cached yet, profileName and serviceProviderName are
     * overwritten with null.
     */
    val activeSubscriptionInfos: List<ProfileInfo> get() {
        val activeList: MutableList<SubscriptionInfo> = ArrayList()
        activeList.addAll(subscriptionManager.activeSubscriptionInfoList.orEmpty())

        activeList.forEach { info -> Log.d(TAG, "ActiveSubscriptionInfo:$info") }

        removeNonEmbedded(activeList)

        val profileList = convertSubscriptions(activeList, true)
        for (profileInfo in profileList) {
            val saved = subscriptionViewModel.profiles.value?.firstOrNull { profile: EuiccProfileInfo ->
                profileInfo.iccid?.contentEquals(profile.iccid) == true
            }

            profileInfo.profileName = saved?.profileName
            profileInfo.serviceProviderName = saved?.serviceProviderName
        }

        return profileList
    }

    fun getEuiccProfileInfoList(callback: ProfilesCallback<Array<EuiccProfileInfo>>?) {
        Log.d(TAG, "getEuiccProfileInfoList")
        // All calls share one single-thread executor. Only resultCode 0 with a non-null
        // result updates the view model and reaches the callback; any other result is dropped and
        // the callback is never called.
        cardManager.requestAllProfiles(euiccManager.eid, profilesExecutor) { resultCode, result ->
            if (resultCode == EuiccCardManager.RESULT_OK) {
                // Hops to the main thread because updateProfiles sets a LiveData value directly.
                // The coroutine belongs to this activity's lifecycle, so a result that arrives
                // after the activity is destroyed is not delivered.
                lifecycleScope.launch(Dispatchers.Main) {
                    if (result != null) {
                        subscriptionViewModel.updateProfiles(result.toList())
                        callback?.accept(result)
                    }
                }
            }
        }
    }

    /**
     * Linear search over all subscriptions, active or not. Returns the id of the first ICCID
     * match, or INVALID_SUBSCRIPTION_ID when nothing matches.
     */
    fun getSubscriptionId(iccid: String): Int {
        for (subscriptionInfo in subscriptionManager.allSubscriptionInfoList) {
            Log.d(TAG, "SubscriptionInfo : $subscriptionInfo")
            if (subscriptionInfo.iccId == iccid) {
                return subscriptionInfo.subscriptionId
            }
        }

        return SubscriptionManager.INVALID_SUBSCRIPTION_ID
    }

    /**
     * Reads only the cached subscription list and returns an entry only when exactly one has this
     * ICCID; zero or two matches give null. The entry's names are then replaced by those of the
     * matching cached card profile, or set to null if there is none.
     */
    fun getSubscriptionByIccid(iccid: String): ProfileInfo? {
        var info = subscriptionViewModel.subscriptions.value?.filter { it.iccid  == iccid }?.let {
            if (!it.isEmpty() && it.size == 1) {
                it[0]
            } else {
                null
            }
        }

        val euiccProfile = subscriptionViewModel.profiles.value?.firstOrNull { profile: EuiccProfileInfo ->
            iccid.contentEquals(profile.iccid)
        }

        info?.profileName = euiccProfile?.profileName
        info?.serviceProviderName = euiccProfile?.serviceProviderName
        return info
    }

    /**
     * Converts every embedded subscription to ProfileInfo, marking it active only when an active
     * embedded subscription shares its ICCID.
     */
    val subscriptionInfoList: List<ProfileInfo> get() {
        Log.d(TAG, "getSubscriptionInfoList")
        val embeddedSubscriptions: MutableList<SubscriptionInfo> = ArrayList()
        embeddedSubscriptions.addAll(subscriptionManager.allSubscriptionInfoList)
        removeNonEmbedded(embeddedSubscriptions)

        // Only on the first empty read does it request a refresh and block the calling thread for
        // 1.5 s before reading again. For example, with three empty calls, the first waits 1.5 s
        // and the next two return an empty list at once.
        if (embeddedSubscriptions.isEmpty() && !refreshRequested) {
            Log.d(TAG, "requestEmbeddedSubscriptionInfoListRefresh")
            subscriptionManager.requestEmbeddedSubscriptionInfoListRefresh()
            refreshRequested = true

            // Give the refresh a moment before reading the list again
            val all = runBlocking {
                delay(1500)
                subscriptionManager.allSubscriptionInfoList
            }

            embeddedSubscriptions.addAll(all)

            removeNonEmbedded(embeddedSubscriptions)
        }

        Log.d(TAG, "getAllSubscriptionInfoList size = " + embeddedSubscriptions.size)

        var index = 0
        for (current in embeddedSubscriptions) {
            Log.d(TAG, "getAllSubscriptionInfoList (" + embeddedSubscriptions.size + ", " + index + ")= " + current)
            index++
        }

        // A null platform list becomes empty, so every entry then converts as inactive.
        val activeSubscriptions = subscriptionManager.activeSubscriptionInfoList ?: mutableListOf()
        removeNonEmbedded(activeSubscriptions)
        Log.d(TAG, "activeSubscriptionInfoList size = " + activeSubscriptions.size)

        val subscriptions: MutableList<ProfileInfo> = ArrayList()
        for (subscriptionInfo in embeddedSubscriptions) {
            // Example: embedded A and B with only A active gives A active and B inactive.
            val isActive = activeSubscriptions.any { it.iccId == subscriptionInfo.iccId }
            val profileInfo = ProfileInfo.convertFromSubscriptionInfo(subscriptionInfo, isActive)

            subscriptions.add(profileInfo)

            Log.d(TAG, "SubscriptionInfo: $subscriptionInfo")
        }

        return subscriptions
    }

    /**
     * Checks the live platform list, not the view model cache, and requires both isEmbedded and an
     * ICCID match.
     */
    fun hasActiveEmbeddedSubscription(iccid: String): Boolean {
        for (subscriptionInfo in subscriptionManager.activeSubscriptionInfoList.orEmpty()) {
            Log.d(TAG, "SubscriptionInfo : $subscriptionInfo")
            if (subscriptionInfo.isEmbedded && subscriptionInfo.iccId == iccid) {
                return true
            }
        }
        return false
    }

    companion object {
        private const val TAG = "LUI_LUIBaseActivity"
        /**
         * Shared by all instances, so card profile callbacks run one at a time, on one background
         * thread, in arrival order.
         */
        private val profilesExecutor = Executors.newSingleThreadExecutor()
    }
}
