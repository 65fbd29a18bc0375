// Stand-in for AppLovin MAX (applovin-sdk): MaxAdView, a banner that is a blank view.
package com.applovin.mediation.ads

import android.content.Context
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.emptyAdUnitError
import com.applovin.sdk.postMain

class MaxAdView(private val adUnitId: String, context: Context) : FrameLayout(context) {
    private var listener: MaxAdViewAdListener? = null

    fun setListener(listener: MaxAdViewAdListener) {
        this.listener = listener
    }

    /** Fails for an empty ad unit id, otherwise loads at once (this blank view is the ad). */
    fun loadAd() {
        postMain {
            if (adUnitId.isEmpty()) listener?.onAdLoadFailed(adUnitId, emptyAdUnitError())
            else listener?.onAdLoaded(MaxAd())
        }
    }
}
