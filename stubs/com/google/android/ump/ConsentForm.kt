// Stand-in for Google User Messaging Platform (ump): ConsentForm, closes as soon as shown.
package com.google.android.ump

import android.app.Activity

class ConsentForm internal constructor() {
    /** Reports the form closed without error. */
    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        postMain { listener.onConsentFormDismissed(null) }
    }

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}
