// Stand-in for AppLovin MAX (applovin-sdk): MaxInterstitialAd, a blank full-screen ad.
package com.applovin.mediation.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.emptyAdUnitError
import com.applovin.sdk.postMain

class MaxInterstitialAd(private val adUnitId: String, activity: Activity) {
    private var listener: MaxAdListener? = null

    /** True once a load succeeded, until the ad is shown. */
    var isReady = false
        private set

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    /** Fails for an empty ad unit id, otherwise loads a blank ad at once. */
    fun loadAd() {
        postMain {
            if (adUnitId.isEmpty()) {
                listener?.onAdLoadFailed(adUnitId, emptyAdUnitError())
            } else {
                isReady = true
                listener?.onAdLoaded(MaxAd())
            }
        }
    }

    /** Reports displayed, then hidden, each on the main looper. */
    fun showAd() {
        isReady = false
        val ad = MaxAd()
        postMain { listener?.onAdDisplayed(ad) }
        postMain { listener?.onAdHidden(ad) }
    }
}
