// Stand-in for Google Mobile Ads (play-services-ads): initialization status and its listener.
package com.google.android.gms.ads.initialization

class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
