/*
 * Holds the app's SharedPreferences. init must run before prefs is read, because reading a
 * lateinit property before it is set throws.
 */
package pref

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

object Pref {

    lateinit var prefs: SharedPreferences
        private set

    @Suppress("UNUSED_PARAMETER")
    fun isInitialized(app: Application): Boolean = this::prefs.isInitialized

    /** The app's default preferences file. */
    fun init(app: Application) {
        prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
    }
}
