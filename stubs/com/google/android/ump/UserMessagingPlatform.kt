// Stand-in for Google User Messaging Platform (com.google.android.ump): consent without network.
package com.google.android.ump

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Runs [block] later on the main looper, as the SDK delivers its callbacks. */
internal fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()

    fun getConsentInformation(context: Context) = consentInformation

    /** Always hands a form; only called when one is available. */
    fun loadConsentForm(context: Context, successListener: OnConsentFormLoadSuccessListener,
                        failureListener: OnConsentFormLoadFailureListener) {
        postMain { successListener.onConsentFormLoadSuccess(ConsentForm()) }
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(consentForm: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError)
    }
}
