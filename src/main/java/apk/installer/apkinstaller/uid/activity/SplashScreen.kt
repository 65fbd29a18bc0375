package apk.installer.apkinstaller.uid.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import apk.installer.apkinstaller.apps.AdsAppBase
import apk.installer.apkinstaller.utils.isFirebaseTestLab
import apk.installer.apkinstaller.utils.isNetworkAvailable
import apk.installer.apkinstaller.utils.PreferenceManager
import databinding.ActivitySplashBinding

class SplashScreen : AppCompatActivity() {
    lateinit var binding: ActivitySplashBinding
    lateinit var preferenceManager: PreferenceManager
    private var hasNavigated = false // Flag to track if the app has already navigated
    private var splashDelay: Long = 3000 // Delay in milliseconds

    companion object {
        private val TAG: String = SplashScreen::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set up full-screen mode
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Window features must be requested before super.onCreate and setContentView, or the
        // request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        // Inflate layout and set up the view
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        preferenceManager = PreferenceManager.getInstance(this)
        // Check device status and network availability
        checkAndProceed()

        binding.btnContinue.setOnClickListener { showInterstitialAd() }
    }

    private fun checkAndProceed() {
        // The flag is only set here, so a repeat call in this instance does nothing; a recreated
        // activity starts with it false again.
        if (hasNavigated) return // Prevent multiple navigations
        hasNavigated = true // Mark that the navigation has occurred

        // With no network or on a test lab device, go straight on and never show the continue
        // button or the ad.
        if (!isNetworkAvailable(this) || isFirebaseTestLab()) {
            // If no network or running on Firebase Test Lab, directly navigate to MainActivity
            navigateToMainActivity()
        } else {
            // If network is available and not in Firebase Test Lab, delay the content reveal
            scheduleReveal()
        }
    }

    private fun showInterstitialAd() {
        try {
            (application as AdsAppBase).showAdIfAvailable(this, object : AdsAppBase.OnShowAdCompleteListener {
                override fun onShowAdComplete() {
                    navigateToMainActivity()
                }
            })
        } catch (e: Exception) {
            navigateToMainActivity()
        }
    }

    // Schedule the content reveal after the delay
    private fun scheduleReveal() {
        // The handler binds to the looper of the creating thread, here the main thread, so the
        // reveal runs on the UI thread even if the activity has been left.
        Handler().postDelayed({
            revealContent()
        }, splashDelay)
    }

    // Reveal the content after the delay
    fun revealContent() {
        binding.btnContinue.visibility = View.VISIBLE
        binding.loadingView.visibility = View.GONE
    }

    private fun navigateToMainActivity() {
        // The splash is not finished here, so it stays on the back stack unless MainActivity.start
        // clears it.
        MainActivity.start(this)
    }

}
