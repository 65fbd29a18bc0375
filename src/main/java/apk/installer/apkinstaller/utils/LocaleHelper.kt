/*
 * Applies the app locale from LanguageHelper to Android resources, either as a new configuration
 * context or by updating a context's resources in place.
 */
package apk.installer.apkinstaller.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build

object LocaleHelper {
  fun createLocaleContext(mContext: Context): Context {
    val resources = mContext.resources
    // Copies the configuration so the caller's resources stay unchanged. Only the returned context
    // carries the app locale.
    val configuration = Configuration(resources.configuration)
    val locale = LanguageHelper.getAppLocale()
    if (Build.VERSION.SDK_INT >= 24) {
      configuration.setLocale(locale)
      return mContext.createConfigurationContext(configuration)
    } else {
      configuration.setLocale(locale)
      return mContext.createConfigurationContext(configuration)
    }
  }

  fun applyLocale(mContext: Context) {
    val resources = mContext.resources
    // Unlike createLocaleContext, this changes the live configuration object and pushes it back
    // with updateConfiguration, so the resources of mContext itself change.
    val configuration = resources.configuration
    val locale = LanguageHelper.getAppLocale()
    configuration.setLocale(locale)
    resources.updateConfiguration(configuration, resources.displayMetrics)
  }
}
