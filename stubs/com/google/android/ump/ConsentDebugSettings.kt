// Stand-in for Google User Messaging Platform (ump): ConsentDebugSettings, only the geography.
package com.google.android.ump

import android.content.Context

/**
 * Here the geography applies on any device, whereas UMP applies it only to test devices.
 */
class ConsentDebugSettings private constructor(internal val debugGeography: Int) {
    object DebugGeography {
        const val DEBUG_GEOGRAPHY_DISABLED = 0
        const val DEBUG_GEOGRAPHY_EEA = 1
    }

    class Builder(context: Context) {
        private var geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED

        fun setDebugGeography(geography: Int) = apply { this.geography = geography }

        fun build() = ConsentDebugSettings(geography)
    }
}
