// Stand-in for AppLovin MAX (applovin-sdk): MaxAd, MaxError and the shared ad listeners.
package com.applovin.mediation

class MaxAd internal constructor()

class MaxError internal constructor(val code: Int, val message: String)

/** The failure every load with an empty ad unit id reports. */
internal fun emptyAdUnitError() = MaxError(-1, "Ad unit ID is empty")

interface MaxAdListener {
    fun onAdLoaded(maxAd: MaxAd)
    fun onAdDisplayed(maxAd: MaxAd)
    fun onAdHidden(maxAd: MaxAd)
    fun onAdClicked(maxAd: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError)
}

interface MaxAdViewAdListener : MaxAdListener {
    fun onAdExpanded(maxAd: MaxAd)
    fun onAdCollapsed(maxAd: MaxAd)
}
