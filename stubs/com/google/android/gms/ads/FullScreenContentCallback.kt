// Stand-in for Google Mobile Ads (play-services-ads): FullScreenContentCallback.
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}

    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

/** A blank full-screen ad: reported shown, then dismissed, each on the main looper. */
internal fun showBlank(callback: () -> FullScreenContentCallback?) {
    // Never reports a failure to show.
    postMain { callback()?.onAdShowedFullScreenContent() }
    postMain { callback()?.onAdDismissedFullScreenContent() }
}
