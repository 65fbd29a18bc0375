/*
 * Converts dp to whole pixels using the display density of the given context.
 */
package apk.installer.apkinstaller.utils

import android.content.Context

object DensityUtils {
  /**
   * @param dpValue 单位是dp
   */
  fun dpToPx(mContext: Context, dpValue: Float): Int {
    val scale = mContext.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 10 dp
    // at density 2.75 gives 27.5 + 0.5 = 28.0, which is 28 px.
    return (dpValue * scale + 0.5f).toInt()
  }
}
