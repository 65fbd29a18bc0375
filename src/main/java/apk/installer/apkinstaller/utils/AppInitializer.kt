/*
 * Initialises Pref only if not yet done, then runs AppConfig.setup on every call.
 */
package apk.installer.apkinstaller.utils

import android.app.Application
import pref.Pref

object AppInitializer {
    fun init(application: Application) {
        if (!Pref.isInitialized(application)) {
            Pref.init(application)
        }
        AppConfig.setup()
    }
}
