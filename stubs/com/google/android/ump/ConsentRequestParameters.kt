// Stand-in for Google User Messaging Platform (ump): ConsentRequestParameters and its builder.
package com.google.android.ump

class ConsentRequestParameters private constructor(internal val consentDebugSettings: ConsentDebugSettings?) {
    class Builder {
        private var debugSettings: ConsentDebugSettings? = null

        fun setConsentDebugSettings(settings: ConsentDebugSettings) = apply { debugSettings = settings }

        /**
         * The under-age tag is ignored here.
         */
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = this

        fun build() = ConsentRequestParameters(debugSettings)
    }
}
