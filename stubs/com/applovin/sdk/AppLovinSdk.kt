// Stand-in for AppLovin SDK (com.applovin:applovin-sdk): AppLovinSdk, initializes without network.
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Runs [block] later on the main looper, as the SDK delivers its callbacks. */
internal fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

class AppLovinSdk private constructor() {
    var isInitialized = false
        private set

    /** Initialization finishes at once, on the main looper; then the listener hears of it. */
    fun initializeSdk(listener: SdkInitializationListener? = null) {
        postMain {
            isInitialized = true
            listener?.onSdkInitialized(AppLovinSdkConfiguration())
        }
    }

    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    companion object {
        private val instance = AppLovinSdk()

        fun getInstance(context: Context) = instance
    }
}

class AppLovinSdkConfiguration internal constructor()
