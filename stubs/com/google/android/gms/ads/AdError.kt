// Stand-in for Google Mobile Ads (play-services-ads): AdError and LoadAdError.
package com.google.android.gms.ads

open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)

/** The failure every load with an empty ad unit id reports. */
internal fun emptyAdUnitError() = LoadAdError("Invalid request: the ad unit ID is empty.")
