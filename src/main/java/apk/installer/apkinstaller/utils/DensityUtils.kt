package apk.installer.apkinstaller.utils

import android.content.Context

object DensityUtils {
  /**
   * @param pxValue 单位是dp
   */
  fun dpToPx(mContext: Context, pxValue: Float): Int {
    val scale = mContext.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to nearest, e.g. 10dp at density 2.75 gives 27.5 + 0.5 =
    // 28px.
    return (pxValue * scale + 0.5f).toInt()
  }
}
