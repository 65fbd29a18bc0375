/*
 * Works out the app's locale from the stored language setting and falls back to the system locale
 * when the setting equals the auto value resource. It can also turn a locale back into a
 * hyphenated tag.
 */
package apk.installer.apkinstaller.utils

import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import apk.installer.apkinstaller.R
import apk.installer.apkinstaller.apps.App
import apk.installer.apkinstaller.apps.Settings
import java.util.Locale

object LanguageHelper {
  private fun parseLocale(languageTag: String): Locale {
    return Locale.forLanguageTag(languageTag)
  }

  /**
   * Builds language, language-country or language-country-variant, and drops the variant when
   * country is empty. For example, zh with CN gives "zh-CN", and en with no country gives "en".
   */
  private fun formatLocaleTag(locale: Locale): String {
    val language = locale.language
    val country = locale.country
    val variant = locale.variant
    return when {
      TextUtils.isEmpty(country) -> language
      TextUtils.isEmpty(variant) -> "$language-$country"
      else -> "$language-$country-$variant"
    }
  }

  fun getAppLocale(): Locale {
    // The stored value is compared as a string with the language_auto_value resource, so it must
    // match that resource exactly to mean follow the system.
    val languageTag = Settings.getLanguage()
    return if (TextUtils.equals(
        languageTag,
        App.getContext().getString(R.string.language_auto_value)
      )
    ) {
      getSystemLocale()
    } else {
      parseLocale(languageTag)
    }
  }

  fun getSystemLocale(): Locale {
    // From API 24 the first entry of the user's locale list is used, and earlier releases fall
    // back to the single default locale.
    return if (Build.VERSION.SDK_INT >= 24) {
      LocaleList.getDefault()[0]
    } else {
      Locale.getDefault()
    }
  }

  fun getLanguageTag(): String {
    return formatLocaleTag(getAppLocale())
  }
}
