// Stand-in for Google Mobile Ads (play-services-ads): AdRequest, carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
