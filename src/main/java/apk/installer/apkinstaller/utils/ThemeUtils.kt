/*
 * Reads a color attribute from the context's theme, giving 0 when it is unset, and recycles the
 * TypedArray before returning.
 */
package apk.installer.apkinstaller.utils

import android.content.Context
import androidx.annotation.ColorInt

object ThemeUtils {
    @ColorInt
    fun resolveColorAttr(mContext: Context, colorAttr: Int): Int {
        val resolvedAttr = mContext.theme.obtainStyledAttributes(intArrayOf(colorAttr))
        val color: Int = resolvedAttr.getColor(0, 0)
        resolvedAttr.recycle()
        return color
    }
}
