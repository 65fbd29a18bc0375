// Stand-in for Google User Messaging Platform (ump): ConsentInformation, follows the debug geography.
package com.google.android.ump

import android.app.Activity

/**
 * Status comes from the debug geography alone, with no network request, and the failure listener
 * is never called; UMP asks its server instead.
 */
class ConsentInformation internal constructor() {
    var consentStatus = ConsentStatus.UNKNOWN
        private set
    var isConsentFormAvailable = false
        private set

    /** The EEA debug geography makes consent REQUIRED with a form; anything else NOT_REQUIRED. */
    fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters,
                                 successListener: OnConsentInfoUpdateSuccessListener,
                                 failureListener: OnConsentInfoUpdateFailureListener) {
        val eea = params.consentDebugSettings?.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
        postMain {
            consentStatus = if (eea) ConsentStatus.REQUIRED else ConsentStatus.NOT_REQUIRED
            isConsentFormAvailable = eea
            successListener.onConsentInfoUpdateSuccess()
        }
    }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }
}
