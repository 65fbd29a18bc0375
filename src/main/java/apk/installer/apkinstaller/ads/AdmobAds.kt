/*
 * Keeps Google Mobile Ads state in a process-wide singleton that holds at most one banner view,
 * one interstitial and one native ad at a time. initialize starts the AppLovin SDK and then Mobile
 * Ads, and the Mobile Ads completion callback requests all three formats using ad unit IDs read
 * from AdManager. Loaded banners and native ads are announced by posting true to AdManager's live
 * values, while interstitials are stored for showInterstitial. Each load method returns early
 * while its slot is filled, so the interstitial slot is cleared before every reload.
 */
package apk.installer.apkinstaller.ads

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.widget.LinearLayoutCompat
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "AdmobAdsTag"

object AdmobAds {

    private var initialized = false
    private var bannerView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    private var nativeAd: NativeAd? = null

    /**
     * The width is turned into density-independent units because the adaptive banner is sized by
     * dp width; for example, 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp.
     */
    private fun computeAdSize(context: Context): AdSize {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        val adWidthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    /**
     * This runs from the Mobile Ads completion listener, so no ad request starts before the SDK
     * reports that it is ready.
     */
    private fun onInitialized(context: Context, status: InitializationStatus) {
        Log.d(TAG, "initialize: admob side initialized")
        initialized = true
        loadBanner(context)
        loadInterstitial(context)
        loadNative(context)
    }

    fun initialize(context: Context) {
        Log.d(TAG, "initialize: admob initialization started")

        //Applovin initialize
        AppLovinSdk.getInstance(context).initializeSdk()

        //Admob initialize
        MobileAds.initialize(context) {
            onInitialized(context, it)
        }


    }

    //Banner Ads Start

    class BannerAdListener : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            Log.d(TAG, "onAdLoaded: admob banner loaded")
            // postValue lets this callback notify observers from any thread, while the view itself
            // stays in bannerView for showBanner.
            AdManager.bannerLoaded.postValue(true)
        }
    }

    private fun loadBanner(context: Context) {
        // The view is stored before loadAd is called, so a second call makes no new request, even
        // while the first is still pending or has failed.
        if (bannerView != null) {
            return
        }
        val adView = AdView(context)
        bannerView = adView

        adView.setAdSize(computeAdSize(context))
        adView.setAdUnitId(AdManager.admobBannerId)
        val adRequest = AdRequest.Builder().build()
        adView.setAdListener(BannerAdListener())
        adView.loadAd(adRequest)
    }

    fun showBanner(bannerLayout: LinearLayoutCompat) {
        // This does nothing when no banner was created, and it adds the view whether or not its ad
        // has finished loading.
        val adView = bannerView ?: return
        try {
            // Android throws if the view already has a parent, for example on a second call; the
            // catch only logs the error.
            bannerLayout.addView(adView)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "showBanner: banner showing error = ${e}")
        }
    }
    //Banner Ads End

    //interstitial start

    fun loadInterstitial(context: Context) {
        // A stored ad stays cached until the dismiss or failed-show callback clears it.
        if (interstitialAd != null) {
            return
        }

        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(context.applicationContext, AdManager.admobInterstitialId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interAd: InterstitialAd) {
                Log.d(TAG, "onAdLoaded: admob inter loaded")
                setInterstitial(interAd)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d(TAG, "onAdFailedToLoad: admob inter failed error message = ${loadAdError.message}")
                // Retry loading after a short delay
                CoroutineScope(Dispatchers.Main).launch {
                    withContext(Dispatchers.IO) {
                        delay(2000L)
                    }
                    setInterstitial(null)
                    loadInterstitial(context = context)
                }
            }
        })
    }

    class InterstitialDismissCallback(
        private val activity: Activity,
        private val onClose: () -> Unit
    ) : FullScreenContentCallback() {

        override fun onAdShowedFullScreenContent() {
        }

        /**
         * The slot must be cleared first, because loadInterstitial returns early while an ad is
         * stored. The caller's onClose runs after the next request has been started.
         */
        override fun onAdDismissedFullScreenContent() {
            setInterstitial(null)
            loadInterstitial(context = activity.applicationContext)
            onClose()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            setInterstitial(null)
            loadInterstitial(context = activity.applicationContext)
            onClose()
        }
    }

    /**
     * If no ad is ready, onClose runs at once so the caller can continue; if show throws, onClose
     * is not called.
     */
    fun showInterstitial(activity: Activity, onClose: () -> Unit) {
        val interAd = interstitialAd
        if (interAd != null) {
            try {
                val callback = InterstitialDismissCallback(activity, onClose)
                interAd.fullScreenContentCallback = callback
                interAd.show(activity)
            } catch (e: Exception) {
            }
        } else {
            onClose()
        }
    }

    fun setInterstitial(interstitialAd: InterstitialAd?) {
        this.interstitialAd = interstitialAd
    }
    //interstitial ads end


    //native ads start

    class NativeLoadListener : AdListener() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            Log.d(TAG, "onAdFailedToLoad: admob native failed")
        }
    }

    private fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
        Log.d(TAG, "onNativeAdLoaded: admob native loaded")
        // Storing the ad makes later loadNative calls return early, so only one native ad is held.
        nativeAd = unifiedNativeAd
        AdManager.nativeLoaded.postValue(true)
    }

    fun loadNative(context: Context) {
        if (nativeAd != null) {
            return
        }
        val builder = AdLoader.Builder(context, AdManager.admobNativeId)
        builder.forNativeAd {
            onNativeAdLoaded(it)
        }.build()

        var adOptions = NativeAdOptions.Builder().build()
        builder.withNativeAdOptions(adOptions)

        // The native callback, the options and this listener are combined here. Native load
        // failures are only logged, with no retry.
        val adLoader =
            builder.withAdListener(NativeLoadListener())
                .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    //native ads end

}
