package apk.installer.apkinstaller.utils

import io.reactivex.plugins.RxJavaPlugins

object AppConfig {

    /** Errors that reach an already disposed stream are logged instead of crashing. */
    fun setup() {
        // Process-wide, and replaces any handler set before.
        RxJavaPlugins.setErrorHandler { e ->
            LogUtils.log("AppConfig", "Undeliverable rx error: $e")
        }
    }
}
