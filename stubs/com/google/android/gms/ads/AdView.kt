// Stand-in for Google Mobile Ads (play-services-ads): AdView, a banner that is a blank view.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    private var adUnitId = ""
    private var adListener: AdListener? = null

    /** A blank banner has no size of its own, so the size is not kept. */
    fun setAdSize(adSize: AdSize) {}

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setAdListener(adListener: AdListener) {
        this.adListener = adListener
    }

    /** Fails for an empty ad unit id, otherwise loads at once (this blank view is the ad). */
    fun loadAd(adRequest: AdRequest) {
        // Loads with no size set; the real AdView throws.
        val failed = adUnitId.isEmpty()
        postMain { if (failed) adListener?.onAdFailedToLoad(emptyAdUnitError()) else adListener?.onAdLoaded() }
    }
}
