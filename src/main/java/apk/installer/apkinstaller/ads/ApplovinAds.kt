/*
 * Loads and shows AppLovin MAX banner, interstitial and native ads, keeping at most one of each
 * cached in this object's fields. initialize starts the SDKs and then preloads all three, and
 * attachBanner and showInterstitial later use whatever has been cached. Ad unit ids come from
 * AdManager, so they must be set before initialize runs. Loaded banner and native ads are reported
 * through AdManager's LiveData flags. After an interstitial is hidden or fails to display, the
 * field is cleared and a new one is loaded.
 */
package apk.installer.apkinstaller.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import androidx.appcompat.widget.LinearLayoutCompat
import apk.installer.apkinstaller.R
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ApplovinAds {
    private var isInitialized = true
    private var bannerAd: MaxAdView? = null
    private var interstitialAd: MaxInterstitialAd? = null
    var nativeAdView: MaxNativeAdView? = null

    fun initialize(context: Context) {
        Log.d("ApplovinAdsTag", "initialize: applovin initialize method")
        MobileAds.initialize(context)
        Log.d("ApplovinAdsTag", "initialize: is applovin initialized = "+AppLovinSdk.getInstance(context).isInitialized)
        // The completion callback only logs, and the loads below start right away without waiting
        // for it.
        AppLovinSdk.getInstance(context).initializeSdk { configuration ->
            Log.d("ApplovinAdsTag", "initialize: applovin loaded")
        }
        isInitialized = true
        loadBanner(context)
        loadInterstitial(context)
        loadNative(context)
    }

    fun loadBanner(context: Context) {
        // A non-null field means a banner view already exists, so repeated calls reuse it instead
        // of creating another.
        if (bannerAd != null) return
        val ad = MaxAdView(AdManager.applovinBannerId, context)
        bannerAd = ad
        ad.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                // Only success is reported; a failed load leaves bannerLoaded false and keeps the
                // same view in bannerAd.
                AdManager.bannerLoaded.value = true
            }
            override fun onAdDisplayed(maxAd: MaxAd) = Unit
            override fun onAdHidden(maxAd: MaxAd) = Unit
            override fun onAdClicked(maxAd: MaxAd) = Unit
            override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) = Unit
            override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) = Unit
            override fun onAdExpanded(maxAd: MaxAd) = Unit
            override fun onAdCollapsed(maxAd: MaxAd) = Unit
        })
        ad.loadAd()
        // Full width, with the height taken from the _50sdp dimension resource.
        ad.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            context.resources.getDimensionPixelSize(R.dimen._50sdp)
        )
        if (android.os.Build.VERSION.SDK_INT > 23) {
            ad.setBackgroundColor(context.getColor(android.R.color.white))
        }
    }

    fun loadInterstitial(context: Context) {
        if (interstitialAd != null) return
        // The cast requires the context passed in to be an Activity; any other Context throws
        // ClassCastException here.
        val ad = MaxInterstitialAd(AdManager.applovinInterstitialId, context as Activity)
        interstitialAd = ad
        ad.loadAd()
    }

    fun loadNative(context: Context) {
        // The native view is stored only once a load succeeds, so until then each call starts a
        // new loader.
        if (nativeAdView != null) return
        val loader = MaxNativeAdLoader(AdManager.applovinNativeId, context)
        loader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
                Log.d("ApplovinAdsTag", "onNativeAdLoaded: applovin native loaded")
                nativeAdView = view
                AdManager.nativeLoaded.value = true
            }

            override fun onNativeAdClicked(nativeAd: MaxAd) {
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                Log.d("ApplovinAdsTag", "applovin native 1 error: "+error.message)
            }
        })
        loader.loadAd()
    }

    fun attachBanner(bannerLayout: LinearLayoutCompat) {
        bannerAd?.let {
            try {
                // addView throws if the view already has a parent, for example when attached a
                // second time; the exception is swallowed and the layout is left unchanged.
                bannerLayout.addView(it)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * onClose runs right away when there is no interstitial ready, so the caller's next step is
     * never blocked by a missing, loading or failed ad.
     */
    fun showInterstitial(context: Context, onClose: () -> Unit) {
        val ad = interstitialAd
        if (ad != null) {
            if (ad.isReady) {
                // The listener is attached just before showing, so hide and failure callbacks from
                // this display clear the cached ad and trigger a reload.
                interstitialAd?.setListener(object : MaxAdListener {
                    override fun onAdLoaded(maxAd: MaxAd) {
                        Log.d("ApplovinAdsTag", "onAdLoaded: applovin inter loaded")
                    }

                    override fun onAdDisplayed(maxAd: MaxAd) {
                    }

                    override fun onAdHidden(maxAd: MaxAd) {
                        // Clearing the field first lets loadInterstitial get past its null check
                        // and build a new ad.
                        interstitialAd = null
                        loadInterstitial(context)
                        onClose()
                    }

                    override fun onAdClicked(maxAd: MaxAd) {
                    }

                    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                        Log.d("ApplovinAdsTag", "onAdLoadFailed: applovin inter failed, code = "+error.code+"Message = "+error.message)
                        // Wait briefly off the main thread, then load a fresh interstitial
                    CoroutineScope(Dispatchers.Main).launch {
                        withContext(Dispatchers.IO) {
                            delay(2000)
                        }
                            interstitialAd = null
                        loadInterstitial(context)
                    }
                        onClose()
                    }

                    override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
                        interstitialAd = null
                        loadInterstitial(context)
                        onClose()
                    }
                })
                // onClose is not called here; it waits for one of the listener callbacks above.
                ad.showAd()
            } else onClose()
        } else {
            onClose()
        }
    }
}
