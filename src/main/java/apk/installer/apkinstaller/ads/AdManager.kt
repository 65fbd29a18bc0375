/*
 * Routes ad calls to one of two ad providers picked by the provider string, with null turning ads
 * off. The id fields and LiveData flags are shared state that the provider objects read and set.
 */
package apk.installer.apkinstaller.ads

import android.app.Activity
import android.content.Context
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.MutableLiveData

object AdManager {
    var provider: String? = null // "admob" selects AdMob, any other value AppLovin
    var admobAppId = ""
    var admobBannerId = ""
    var admobInterstitialId = ""
    var admobNativeId = ""
    var applovinBannerId = ""
    var applovinInterstitialId = ""
    var applovinNativeId = ""
    var closeLabel = ""

    /**
     * ApplovinAds sets these to true when its banner or native ad finishes loading, so screens can
     * observe when there is something to show.
     */
    val bannerLoaded = MutableLiveData(false)
    val nativeLoaded = MutableLiveData(false)

    fun initialize(context: Context) {
        when (provider) {
            null -> Unit
            "admob" -> AdmobAds.initialize(context)
            else -> ApplovinAds.initialize(context)
        }
    }

    fun showBanner(bannerLayout: LinearLayoutCompat) {
        when (provider) {
            null -> Unit
            "admob" -> AdmobAds.showBanner(bannerLayout)
            else -> ApplovinAds.attachBanner(bannerLayout)
        }
    }

    /**
     * With no provider set, onClose runs at once so the caller's flow carries on without an ad.
     */
    fun showInterstitial(activity: Activity, onClose: () -> Unit) {
        provider?.let {
            when (it) {
                "admob" -> AdmobAds.showInterstitial(activity, onClose)
                else -> ApplovinAds.showInterstitial(activity, onClose)
            }
        } ?: onClose()
    }
}
