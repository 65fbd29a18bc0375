// Stand-in for Google Mobile Ads (play-services-ads): AdListener for banners and native ads.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
