// Stand-in for Google Mobile Ads (play-services-ads): AdSize, only the adaptive banner factory.
package com.google.android.gms.ads

import android.content.Context

class AdSize private constructor() {
    companion object {
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize()
    }
}
