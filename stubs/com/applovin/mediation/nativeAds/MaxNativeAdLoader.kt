// Stand-in for AppLovin MAX (applovin-sdk): MaxNativeAdLoader, loads blank native ad views.
package com.applovin.mediation.nativeAds

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.emptyAdUnitError
import com.applovin.sdk.postMain

class MaxNativeAdLoader(private val adUnitId: String, private val context: Context) {
    private var listener: MaxNativeAdListener? = null

    fun setNativeAdListener(listener: MaxNativeAdListener) {
        this.listener = listener
    }

    /** Fails for an empty ad unit id, otherwise hands a blank MaxNativeAdView at once. */
    fun loadAd() {
        postMain {
            if (adUnitId.isEmpty()) listener?.onNativeAdLoadFailed(adUnitId, emptyAdUnitError())
            else listener?.onNativeAdLoaded(MaxNativeAdView(context), MaxAd())
        }
    }
}
