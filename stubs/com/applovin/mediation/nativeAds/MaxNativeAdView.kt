// Stand-in for AppLovin MAX (applovin-sdk): MaxNativeAdView, a blank view.
package com.applovin.mediation.nativeAds

import android.content.Context
import android.widget.FrameLayout

class MaxNativeAdView internal constructor(context: Context) : FrameLayout(context)
