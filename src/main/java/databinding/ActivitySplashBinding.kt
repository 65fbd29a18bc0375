/*
 * inflate inflates activity_splash with no parent. bind looks up the continue button and the
 * loading view by id, so the view it gets must contain both ids, because the fields are non-null.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import apk.installer.apkinstaller.R

/**
 * Hand-written view binding of activity_splash.
 */
class ActivitySplashBinding private constructor(
    val root: View,
    val btnContinue: Button,
    val loadingView: View
) {

    companion object {
        fun inflate(inflater: LayoutInflater): ActivitySplashBinding =
            bind(inflater.inflate(R.layout.activity_splash, null, false))

        fun bind(view: View) = ActivitySplashBinding(
            view,
            view.findViewById(R.id.btn_continue),
            view.findViewById(R.id.loading_view)
        )
    }
}
