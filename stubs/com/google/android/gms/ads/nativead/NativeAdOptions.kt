// Stand-in for Google Mobile Ads (play-services-ads): NativeAdOptions, carries nothing.
package com.google.android.gms.ads.nativead

class NativeAdOptions private constructor() {
    class Builder {
        fun build() = NativeAdOptions()
    }
}
