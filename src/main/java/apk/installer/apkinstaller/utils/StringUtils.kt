/*
 * Small string helpers for rendering HTML, reading string-array resources and parsing integers
 * leniently.
 */
package apk.installer.apkinstaller.utils

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.TextUtils
import androidx.annotation.ArrayRes

object StringUtils {
  fun htmlToText(source: String): CharSequence {
    // An empty source is returned as it is, without any HTML parsing.
    return if (!TextUtils.isEmpty(source)) {
      if (Build.VERSION.SDK_INT >= 24) {
        Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
      } else {
        Html.fromHtml(source)
      }
    } else source
  }

  fun getStringArray(mContext: Context, @ArrayRes id: Int): Array<String> {
    return mContext.resources.getStringArray(id)
  }

  fun parseIntOrNull(num: String): Int? {
    return try {
      // Any parse failure, such as "12a", "" or a value above Int.MAX_VALUE, gives null instead of
      // throwing.
      Integer.parseInt(num)
    } catch (ignore: Exception) {
      null
    }
  }
}
