/*
 * Returns the auto-language string resource, read once on first use through App.getContext().
 */
package apk.installer.apkinstaller.apps

import apk.installer.apkinstaller.R

object Settings {

    fun getLanguage(): String {
        return languageValue
    }


    private val languageValue: String by lazy {
        App.getContext().getString(R.string.language_auto_value)
    }

}
