package apk.installer.apkinstaller.utils

import android.content.Context
import pref.Pref

/**
 * Pref is read at call time: getInstance runs before Pref.init in the application's onCreate.
 */
@Suppress("UNUSED_PARAMETER")
class PreferenceManager private constructor(context: Context) {

    fun setAcceptedTerms(accepted: Boolean) {
        // apply writes in the background, but reads right after already see the new value.
        Pref.prefs.edit().putBoolean(KEY_ACCEPTED_TERMS, accepted).apply()
    }

    /**
     * One instance; the Context given to getInstance is not kept.
     */
    companion object : SingletonHolder<PreferenceManager, Context>(::PreferenceManager) {
        private const val KEY_ACCEPTED_TERMS = "accepted_terms"
    }
}
