// Stand-in for Google Mobile Ads (play-services-ads): NativeAd, a plain blank ad.
package com.google.android.gms.ads.nativead

class NativeAd internal constructor() {
    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}
