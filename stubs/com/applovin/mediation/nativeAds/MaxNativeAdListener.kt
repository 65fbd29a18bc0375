// Stand-in for AppLovin MAX (applovin-sdk): MaxNativeAdListener.
package com.applovin.mediation.nativeAds

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, nativeAd: MaxAd) {}

    open fun onNativeAdClicked(nativeAd: MaxAd) {}

    open fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {}
}
