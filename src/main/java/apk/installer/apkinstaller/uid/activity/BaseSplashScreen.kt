/*
 * Collects ad and privacy consent through the User Messaging Platform, then hands off to
 * SplashScreen. onCreate forces light mode, inflates the layout and requests a consent info
 * update. On success, a consent form is loaded if one is available and shown when the status is
 * UNKNOWN or REQUIRED. Each failure callback, each form close and each status that needs no form
 * ends in navigateToSplash, whose navigated flag starts SplashScreen at most once.
 */
package apk.installer.apkinstaller.uid.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import apk.installer.apkinstaller.utils.PreferenceManager
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import databinding.ActivityBaseSplashScreenBinding

class BaseSplashScreen : AppCompatActivity() {
    lateinit var binding: ActivityBaseSplashScreenBinding

    lateinit var pakPreferenceManager: PreferenceManager

    private var consentInformation: ConsentInformation? = null
    private var consentForm: ConsentForm? = null
    /**
     * Set by the first call to navigateToSplash, so any later completion path is ignored.
     */
    private var navigated: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so light mode is in place before the theme and views are set
        // up.
        AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_NO
        )
        super.onCreate(savedInstanceState)
        pakPreferenceManager = PreferenceManager.getInstance(this)

        binding = ActivityBaseSplashScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        requestConsentInfo()
    }

    private fun requestConsentInfo() {
        // Set up consent information
        consentInformation = UserMessagingPlatform.getConsentInformation(this)

        // Debug geography EEA asks the SDK to treat the device as located in the EEA when it
        // resolves consent status.
        val params = ConsentRequestParameters.Builder()
            .setConsentDebugSettings(
                ConsentDebugSettings.Builder(this)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .build()
            )
            .setTagForUnderAgeOfConsent(false)
            .build()

        // Request consent information update
        consentInformation?.requestConsentInfoUpdate(
            this,
            params,
            { onConsentInfoReady() },
            { error -> onConsentInfoFailed(error) }
        )
    }

    private fun onConsentInfoReady() {
        // Check if a consent form is available
        if (consentInformation?.isConsentFormAvailable == true) {
            loadConsentForm()
        } else {
            // No consent form available - proceed to splash screen
            navigateToSplash()
        }
    }

    private fun onConsentInfoFailed(error: FormError) {
        // Handle error, proceed to splash screen even if consent fails
        navigateToSplash()
    }

    private fun loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
            this,
            { form -> onConsentFormLoaded(form) },
            { error -> onConsentFormError(error) }
        )
    }

    private fun onConsentFormLoaded(form: ConsentForm) {
        consentForm = form
        // The !! relies on requestConsentInfo having assigned consentInformation before this
        // callback chain began.
        if (consentInformation!!.consentStatus == ConsentInformation.ConsentStatus.UNKNOWN) {
            form.show(this) { onConsentFormClosed(it) }
            return
        }

        if (consentInformation!!.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            // The terms are marked accepted in preferences before the form is shown, whatever the
            // user then chooses in it.
            pakPreferenceManager.setAcceptedTerms(true)
            form.show(this) { onPrivacyFormClosed(it) }
            return
        }

        // Any other status, such as OBTAINED or NOT_REQUIRED, skips the form.
        navigateToSplash()
    }

    private fun onConsentFormClosed(error: FormError?) {
        navigateToSplash()
    }

    private fun onPrivacyFormClosed(error: FormError?) {
        // After privacy form closes, proceed to splash screen
        navigateToSplash()
    }

    private fun onConsentFormError(error: FormError) {
        // Handle error loading consent form, proceed to splash screen
        navigateToSplash()
    }

    private fun navigateToSplash() {
        // Several callbacks can reach this method. Without the flag, a second call would start
        // SplashScreen again and call finish twice.
        if (navigated) return
        navigated = true
        // Navigate to your splash screen
        val intent = Intent(this, SplashScreen::class.java)
        startActivity(intent)
        // Finished, so back from the splash screen does not return to this screen.
        finish()
        // Disable animation
        overridePendingTransition(0, 0)
    }
}
