/*
 * Base activity that applies a locale-wrapped context and runs the subclass hooks, then sets up
 * ads once per activity instance. onCreate calls initParams, initViews and initializeAds in that
 * order, so subclass views, including an optional banner container, exist before the banner
 * lookup. If AdManager has no provider yet, the ad configuration is fetched as JSON with Volley
 * and copied into AdManager's ID fields and provider, and only then does AdManager.initialize run.
 * Otherwise AdManager.initialize runs at once.
 */
package apk.installer.apkinstaller.uid.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import apk.installer.apkinstaller.R
import apk.installer.apkinstaller.ads.AdManager
import apk.installer.apkinstaller.utils.LocaleHelper
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.MobileAds
import compat.CompatActivity
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

abstract class BaseActivity : CompatActivity() {
    private val logTag by lazy {
        this.javaClass.simpleName
    }

    protected val mContext by lazy {
        this
    }

    private val mActivity by lazy {
        this
    }

    /**
     * Per instance, getAndSet lets the body of initializeAds run at most once for this activity,
     * even if it is called again.
     */
    private val adsRequested = AtomicBoolean(false)

    // Location of the remote ad configuration
    private val adsConfigUrl = "https://drive.google.com/uc?export=download&id=YOUR_FILE_ID"

    /**
     * Subclass hooks that do nothing by default; they run after super.onCreate and before ad
     * setup.
     */
    protected open fun initParams() {}

    protected open fun initViews() {}

    override fun attachBaseContext(newBase: Context) {
        // The locale is applied here because attachBaseContext runs before onCreate, so resources
        // resolve in that locale from the start.
        val context = LocaleHelper.createLocaleContext(newBase)
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initParams()
        initViews()
        initializeAds()
    }

    @SuppressLint("SuspiciousIndentation")
    private fun initializeAds() {
        if (adsRequested.getAndSet(true)) return

        MobileAds.initialize(this)
        // This is null when the subclass layout has no bannerContainer, and then the observer
        // below shows nothing.
        val bannerContainer: LinearLayoutCompat? =
            findViewById(R.id.bannerContainer)

        // The observer is bound to this activity's lifecycle, and each bannerLoaded emission shows
        // the banner again in the container.
        AdManager.bannerLoaded.observe(this) {
            bannerContainer?.let { AdManager.showBanner(it) }
        }
        // A null provider means the configuration is not loaded yet; AdManager.initialize then
        // waits for the server response.
        if (AdManager.provider == null) {
            getIDs();
        } else {
            AdManager.initialize(this)
        }
    }

    private fun getIDs() {
        try {
            val TAG = "BaseActivityTag"
            // The error listener only logs, so AdManager stays uninitialized for this activity and
            // provider stays null.
            val getRequest = JsonObjectRequest(
                Request.Method.GET, adsConfigUrl, null,
                handleResponse@{ response: JSONObject ->
                    Log.d(TAG, "getMyIdsFromServers: response = $response")

                    val controleData: JSONObject
                    // getString throws on any missing key, and fields set before it keep their
                    // values. For example, if "applovin_native" is absent, the three admob IDs and
                    // the first two applovin IDs are set, a toast is shown and initialize is
                    // skipped.
                    try {
                        controleData = response.getJSONObject("controleData")

                        AdManager.admobAppId = controleData.getString("admob_app_id")
                        AdManager.admobBannerId = controleData.getString("admob_banner")
                        AdManager.admobInterstitialId = controleData.getString("admob_inter")
                        AdManager.admobNativeId = controleData.getString("admob_native")
                        AdManager.applovinBannerId = controleData.getString("applovin_banner")
                        AdManager.applovinInterstitialId = controleData.getString("applovin_inter")
                        AdManager.applovinNativeId = controleData.getString("applovin_native")

                        // Provider is set last, so it is non-null only when every key above
                        // parsed, which stops later activities from fetching again.
                        AdManager.provider = controleData.getString("ad_network")

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Toast.makeText(mContext, "Please check your internet connection!",
                                Toast.LENGTH_SHORT).show()
                        return@handleResponse
                    }
                    // Every exception in this block is swallowed, for example a null metaData
                    // bundle, so AdManager.initialize below still runs.
                    try {
                        val ai = mContext.packageManager.getApplicationInfo(
                                mContext.packageName,
                                PackageManager.GET_META_DATA)
                        val bundle = ai.metaData

                        val admobKey = bundle.getString("com.google.android.gms.ads.APPLICATION_ID")
                        Log.d(TAG, "decideAds: admobAppIdBefore = $admobKey")
                        ai.metaData.putString("com.google.android.gms.ads.APPLICATION_ID",
                                controleData.getString("admob_app_id"))

                        Log.d(TAG,
                                "decideAds: admobAppIdAfter = ${
                                    bundle.getString("com.google.android.gms.ads.APPLICATION_ID")
                                }")
                    } catch (e: Exception) {
                    }
                    AdManager.initialize(this)
                }, { error: VolleyError ->
            Log.d("getAds", "error" + error.message)
        })
            // Each call creates a new request queue.
            val requestQueue: RequestQueue = Volley.newRequestQueue(mContext)
            requestQueue.add(getRequest)
        } catch (e: Exception) {
        }
    }
}
