/*
 * Drives the app from launch to MainActivity through Phone, and checks how a remote ad config and
 * a remote index change what the app does. serve writes answer files under a temporary root, in
 * paths that mirror the two remote hosts, and hands that root to RemoteStub. Each test serves its
 * answers before it boots a new Phone, then uses phone.run so background fetches and posted work
 * finish before it asserts. forget clears AdManager.provider and serves an empty root after every
 * test, so one test's config never reaches the next.
 */
package apk.installer.apkinstaller

import androidx.appcompat.widget.LinearLayoutCompat
import apk.installer.apkinstaller.ads.AdManager
import apk.installer.apkinstaller.uid.activity.BaseSplashScreen
import apk.installer.apkinstaller.uid.activity.MainActivity
import com.applovin.mediation.nativeAds.MaxNativeAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import phone.Phone
import pref.Pref
import stubserver.RemoteStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A template whose %s takes the ad network name through String.format; tests can blank a
     * single id afterwards with replace, for example format("applovin") with "i2" replaced by an
     * empty string leaves only the AppLovin interstitial id empty.
     */
    private val config = """{"controleData": {"ad_network": "%s", "admob_app_id": "app", "admob_banner": "b1",
        "admob_inter": "i1", "admob_native": "n1", "applovin_banner": "b2", "applovin_inter": "i2", "applovin_native": "n2"}}"""

    /** Serves the ad config and the index as the two remote addresses would. */
    private fun serve(ads: String? = null, index: String? = null) {
        // A new folder on every call, so files from an earlier serve in the same test are gone; a
        // null argument leaves that path without an answer.
        val root = folder.newFolder()
        ads?.let { File(root, "drive.google.com/uc").apply { parentFile!!.mkdirs() }.writeText(it) }
        index?.let { File(root, "script.google.com/macros/s/YOUR_SCRIPT_ID/exec").apply { parentFile!!.mkdirs() }.writeText(it) }
        RemoteStub.serve(root)
    }

    @After
    fun forget() {
        // AdManager and the https route live for the whole JVM, so later tests start without them.
        AdManager.provider = null
        // With no arguments the served root is empty, so neither remote path answers.
        serve()
    }

    private fun MainActivity.banner() = findViewById<LinearLayoutCompat>(R.id.bannerContainer)

    @Test
    fun startReachesMainActivityThroughConsent() {
        val phone = Phone()
        val main = phone.boot()
        assertFalse(main.isFinishing)
        // Back from the splash screen must not return to the consent screen.
        assertTrue(phone.controllers.first().get() is BaseSplashScreen && phone.controllers.first().get().isFinishing)
        assertTrue(Pref.prefs.getBoolean("accepted_terms", false))
    }

    @Test
    fun adConfigFillsAdManagerShowsBannerAndExitDialogCarriesNativeAd() {
        // An empty interstitial id: that ad fails to load.
        serve(ads = config.format("applovin").replace("\"i2\"", "\"\""))
        val phone = Phone()
        val main = phone.boot()
        // Two seconds of looper time let the config fetch and the ad loads it starts complete.
        phone.run(2000)
        assertEquals("applovin", AdManager.provider)
        // The expected values are in the same order as the properties listed below; the empty
        // interstitial id is stored as given and is not rejected.
        assertEquals(listOf("app", "b1", "i1", "n1", "b2", "", "n2"), with(AdManager) {
            listOf(admobAppId, admobBannerId, admobInterstitialId, admobNativeId, applovinBannerId,
                applovinInterstitialId, applovinNativeId)
        })
        // A single child in the banner container shows that the banner view was added.
        assertEquals(1, main.banner().childCount)
        var closed = false
        AdManager.showInterstitial(main) { closed = true }
        assertTrue("a failed interstitial still lets the next step run", closed)

        // Back opens an exit dialog rather than finishing; Cancel keeps the activity, and Submit
        // on a second dialog finishes it.
        main.onBackPressed()
        phone.run(300)
        val exit = ShadowDialog.getLatestDialog()
        val native = exit.findViewById<LinearLayoutCompat>(R.id.native_template)
        assertTrue(native.getChildAt(0) is MaxNativeAdView)
        phone.tap(exit.findViewById(R.id.btn_cancel))
        assertFalse(exit.isShowing || main.isFinishing)
        main.onBackPressed()
        phone.run(300)
        phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit))
        assertTrue(main.isFinishing)
    }

    @Test
    fun admobConfigShowsAdmobBanner() {
        serve(ads = config.format("admob"))
        val phone = Phone()
        val main = phone.boot()
        phone.run(2000)
        assertEquals("admob", AdManager.provider)
        assertTrue(main.banner().getChildAt(0) is com.google.android.gms.ads.AdView)
    }

    @Test
    fun malformedAdConfigLeavesAdsOff() {
        // ad_network alone, without any of the id fields, counts as a malformed answer.
        serve(ads = """{"controleData": {"ad_network": "admob"}}""")
        val phone = Phone()
        val main = phone.boot()
        phone.run(1000)
        assertNull(AdManager.provider)
        assertEquals(0, main.banner().childCount)
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast())
        // A malformed answer is not asked for again at once.
        serve(ads = config.format("admob"))
        // Ten seconds is 100 looper steps of 100 ms each; the provider is still null, so no new
        // fetch happened in that span.
        phone.run(10000)
        assertNull(AdManager.provider)
    }

    @Test
    fun indexClosesTheAppOnlyWhenFlagged() {
        // One entry names another package with isClose false, and the other names this app's
        // package with isClose true; the app finishes.
        serve(index = """[{"isClose": false, "packageName": "other"}, {"isClose": true, "packageName": "apk.installer.apkinstaller"}]""")
        val phone = Phone()
        assertTrue(phone.boot().also { phone.run(1000) }.isFinishing)

        // Neither an answer that is not a list nor an entry for this package with isClose false
        // closes the app; each case uses a new Phone, whose init destroys the activities left by
        // the previous one.
        for (index in listOf("""{"not": "a list"}""", """[{"isClose": false, "packageName": "apk.installer.apkinstaller"}]""")) {
            serve(index = index)
            val again = Phone()
            assertFalse(again.boot().also { again.run(1000) }.isFinishing)
        }
    }
}
