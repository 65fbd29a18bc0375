// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): MobileAds, no network.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/** Runs [block] later on the main looper, as the SDK delivers its callbacks. */
internal fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

object MobileAds {
    /**
     * Does nothing here; the real call starts initialization.
     */
    fun initialize(context: Context) {}

    /** Initialization finishes at once; the listener hears of it on the main looper. */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        postMain { listener.onInitializationComplete(InitializationStatus()) }
    }
}
