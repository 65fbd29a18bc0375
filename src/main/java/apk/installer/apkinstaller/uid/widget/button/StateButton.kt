package apk.installer.apkinstaller.uid.widget.button

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The action button of a list row (install, uninstall).
 */
class StateButton : AppCompatButton {
    constructor(context: Context) : super(context)
    /**
     * Layout inflation uses this constructor; the other serves views made in code.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
