package apk.installer.apkinstaller.apps

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner

import apk.installer.apkinstaller.R
import apk.installer.apkinstaller.utils.PreferenceManager

import base.BaseApplication

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.initialization.InitializationStatus

import java.util.Date

/**
 * Serves as the Application and as its own activity-lifecycle callback, so it can track the
 * foreground activity that app open ads are loaded and shown from.
 */
open class AdsAppBase() : BaseApplication(), Application.ActivityLifecycleCallbacks, LifecycleObserver {

    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    val tag: String = "AdsAppBase"

    private var currentActivity: Activity? = null
    lateinit var preferenceManager: PreferenceManager
    private lateinit var appOpenAdManager: AppOpenAdManager

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    /**
     * Runs on process-level ON_START, when the app comes to the foreground. If no activity has
     * been started yet, nothing is loaded.
     */
    private val lifecycleObserver = LifecycleEventObserver { source, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                // currentActivity stays null until the first onActivityStarted, so the first
                // process start may skip loading.
                val activity = currentActivity ?: return@LifecycleEventObserver
                appOpenAdManager.loadAd(activity)
            }
            else -> {
            }
        }
    }

    /**
     * Called for every activity start. The guard below relies on appOpenAdManager already
     * existing, which onCreate sets up before any activity starts.
     */
    override fun onActivityStarted(activity: Activity) {
        // An ad activity is started when an ad is showing, which could be AdActivity class from Google
        // SDK or another activity class implemented by a third party mediation partner. Updating the currentActivity
        // only when an ad is not showing will ensure it is not an ad activity, but the one that shows
        // the ad.
        if (!appOpenAdManager.showingAd) {
            currentActivity = activity
        }
    }


    /**
     * An inner class so it can read the application's getString and tag. At most one ad is held,
     * loading and showingAd keep requests and shows from overlapping.
     */
    private inner class AppOpenAdManager {
        private var appOpenAd: AppOpenAd? = null
        private var loading: Boolean = false
        var showingAd = false

        /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
        private var loadTime: Long = 0

        /**
         * Does nothing while a request is in flight or while a fresh ad is already held, so
         * repeated foreground events never stack up requests.
         */
        fun loadAd(context: Context) {
            if (loading || isAdAvailable()) {
                return
            }
            // Set before the async load starts. Both callbacks clear it, so a failed load allows a
            // retry on the next call.
            loading = true
            val request = AdRequest.Builder().build()
            val adUnitId = getString(R.string.app_open_admob)
            AppOpenAd.load(context, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    object : AppOpenAd.AppOpenAdLoadCallback() {
                        override fun onAdLoaded(ad: AppOpenAd) {
                            appOpenAd = ad
                            loading = false
                            // Saved load time in milliseconds. isAdAvailable uses it to reject ads
                            // older than four hours.
                            loadTime = Date().time
                            Log.d(tag, "onAdLoaded.")
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            loading = false
                            Log.d(tag, "onAdFailedToLoad: " + loadAdError.message)
                        }
                    })
        }

        /**
         * Shows the ad if one isn't already showing.
         */
        fun showAdIfAvailable(activity: Activity,
                              onShowAdCompleteListener: OnShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (showingAd) {
                Log.d(tag, "The app open ad is already showing.")
                return
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                Log.d(tag, "The app open ad is not ready yet.")
                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity)
                return
            }

            Log.d(tag, "Will show ad.")
            // The non-null assertion holds because isAdAvailable just confirmed appOpenAd is not
            // null.
            appOpenAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Dismissing or failing drops the used ad, clears showingAd, tells the
                    // listener, and preloads a replacement. Both paths do the same.
                    appOpenAd = null
                    showingAd = false
                    Log.d(tag, "onAdDismissedFullScreenContent.")
                    onShowAdCompleteListener.onShowAdComplete()
                    loadAd(activity)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    appOpenAd = null
                    showingAd = false
                    Log.d(tag, "onAdFailedToShowFullScreenContent: " + adError.message)
                    onShowAdCompleteListener.onShowAdComplete()
                    loadAd(activity)
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(tag, "onAdShowedFullScreenContent.")
                }
            })
            // Set before show() so that onActivityStarted, called for the ad's own activity, does
            // not replace currentActivity.
            showingAd = true
            appOpenAd?.show(activity)
        }

        /** Check if ad exists and can be shown.  */
        private fun isAdAvailable(): Boolean {
            // An ad counts only if one is held and it is less than four hours old.
            return appOpenAd != null && wasLoadedWithinHours(4)
        }

        /** Check if ad was loaded less than n hours ago.  */
        private fun wasLoadedWithinHours(hours: Long): Boolean {
            // For example, loaded 3 h 59 min ago gives 14,340,000 ms, which is less than 4 ×
            // 3,600,000 = 14,400,000, so the ad is still valid. When loadTime is 0, the difference
            // is the full epoch time, so the check fails.
            val dateDifference: Long = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            return dateDifference < numMilliSecondsPerHour * hours
        }

    }

    override fun onCreate() {
        super.onCreate()

        MobileAds.initialize(this) { onInitializationComplete(it) }

        preferenceManager = PreferenceManager.getInstance(this)

        // Register the ActivityLifecycleCallback
        registerActivityLifecycleCallbacks(this)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Observe the process lifecycle so an ad is loaded when the app comes to the foreground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)

        // Must exist before any activity starts, because onActivityStarted and the ON_START
        // observer both use it.
        appOpenAdManager = AppOpenAdManager()
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Shows an app open ad.
     *
     * @param activity                 the activity that shows the app open ad
     * @param onShowAdCompleteListener the listener to be notified when an app open ad is complete
     */
    fun showAdIfAvailable(activity: Activity,
                          onShowAdCompleteListener: OnShowAdCompleteListener) {
        // Entry point for activities. If no fresh ad is available, the listener is called at once.
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener)
    }

    /**
     * Called when MobileAds SDK initialization is complete.
     */
    private fun onInitializationComplete(initializationStatus: InitializationStatus) {
    }
}
