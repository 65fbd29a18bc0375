// Stand-in for Google Mobile Ads (play-services-ads): AdLoader for native ads.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(private val builder: Builder) {

    /** Fails for an empty ad unit id, otherwise hands a blank NativeAd at once. */
    fun loadAd(adRequest: AdRequest) {
        postMain {
            if (builder.adUnitId.isEmpty()) builder.adListener?.onAdFailedToLoad(emptyAdUnitError())
            else builder.nativeListener?.onNativeAdLoaded(NativeAd())
        }
    }

    class Builder(context: Context, internal val adUnitId: String) {
        internal var nativeListener: NativeAd.OnNativeAdLoadedListener? = null
        internal var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeListener = listener }

        /**
         * The options are ignored here; the real builder applies them.
         */
        fun withNativeAdOptions(options: NativeAdOptions) = this

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun build() = AdLoader(this)
    }
}
