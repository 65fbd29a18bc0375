/*
 * Wraps the activity_base_splash_screen layout. inflate inflates it with no parent and passes the
 * view to bind, which only stores it as root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import apk.installer.apkinstaller.R

/**
 * Hand-written view binding of activity_base_splash_screen.
 */
class ActivityBaseSplashScreenBinding private constructor(val root: View) {

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityBaseSplashScreenBinding =
            bind(inflater.inflate(R.layout.activity_base_splash_screen, null, false))

        fun bind(view: View) = ActivityBaseSplashScreenBinding(view)
    }
}
