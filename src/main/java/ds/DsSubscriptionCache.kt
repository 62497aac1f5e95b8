package ds

import android.telephony.euicc.DownloadableSubscription

/**
 * The subscriptions that the SM-DS last offered, as DSService fetched them.
 */
object DsSubscriptionCache {
    var subscriptions: List<DownloadableSubscription> = emptyList()

    fun hasSubscriptions(): Boolean = subscriptions.isNotEmpty()
}
