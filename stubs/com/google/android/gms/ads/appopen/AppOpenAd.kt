// Stand-in for Google Mobile Ads (play-services-ads): AppOpenAd, a blank full-screen ad.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.emptyAdUnitError
import com.google.android.gms.ads.postMain
import com.google.android.gms.ads.showBlank

class AppOpenAd private constructor() {
    private var callback: FullScreenContentCallback? = null

    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        this.callback = callback
    }

    /** Reports shown, then dismissed. */
    fun show(activity: Activity) = showBlank { callback }

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}

        open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        /** Fails for an empty ad unit id, otherwise loads a blank ad at once. */
        fun load(context: Context, adUnitId: String, request: AdRequest, orientation: Int,
                 loadCallback: AppOpenAdLoadCallback) {
            postMain {
                if (adUnitId.isEmpty()) loadCallback.onAdFailedToLoad(emptyAdUnitError())
                else loadCallback.onAdLoaded(AppOpenAd())
            }
        }
    }
}
