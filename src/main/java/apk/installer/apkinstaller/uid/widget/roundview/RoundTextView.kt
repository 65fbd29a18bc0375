package apk.installer.apkinstaller.uid.widget.roundview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The small type badge of a list row (APKS, XAPK).
 */
class RoundTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    /**
     * Layout inflation uses this constructor; the other serves views made in code.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
