// Stand-in for Google Mobile Ads (play-services-ads): InterstitialAd, a blank full-screen ad.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.emptyAdUnitError
import com.google.android.gms.ads.postMain
import com.google.android.gms.ads.showBlank

class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /** Reports shown, then dismissed. */
    fun show(activity: Activity) = showBlank { fullScreenContentCallback }

    companion object {
        /** Fails for an empty ad unit id, otherwise loads a blank ad at once. */
        fun load(context: Context, adUnitId: String, adRequest: AdRequest,
                 loadCallback: InterstitialAdLoadCallback) {
            postMain {
                if (adUnitId.isEmpty()) loadCallback.onAdFailedToLoad(emptyAdUnitError())
                else loadCallback.onAdLoaded(InterstitialAd())
            }
        }
    }
}
