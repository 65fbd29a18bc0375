/*
 * Process-wide singleton that copies plain text to the system clipboard. getInstance creates the
 * helper once from the application context; its init looks up the clipboard service and keeps it
 * in a companion field. copyToClipboard then wraps the text in a plain-text ClipData and sets it
 * as the primary clip.
 */
package apk.installer.apkinstaller.utils

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class ClipboardHelper private constructor(private val context: Context) {

    init {
        val service = context.getSystemService(Context.CLIPBOARD_SERVICE)
        if (useNewClipboard()) {
            if (service is ClipboardManager) clipboard = service
        } else {
            if (service is ClipboardManager) legacyClipboard = service
        }
    }

    private fun useNewClipboard(): Boolean {
        return true
    }

    fun copyToClipboard(text: CharSequence) {
        if (useNewClipboard()) {
            val clip = ClipData.newPlainText("simple text", text)
            clipboard?.setPrimaryClip(clip)
        } else {
            legacyClipboard!!.setText(text)
        }
    }

    companion object {
        /**
         * Stays null if the service is not a ClipboardManager, in which case copying does nothing.
         */
        private var clipboard: ClipboardManager? = null
        private var legacyClipboard: ClipboardManager? = null

        @SuppressLint("StaticFieldLeak")
        private var instance: ClipboardHelper? = null

        fun peekInstance(): ClipboardHelper? {
            return instance
        }

        private fun setInstance(helper: ClipboardHelper?) {
            instance = helper
        }

        /**
         * The second check inside the lock keeps a thread that waited on the lock from creating
         * another helper; only the application context is stored, so the static field holds no
         * activity.
         */
        fun getInstance(context: Context): ClipboardHelper {
            if (peekInstance() == null) {
                synchronized(ClipboardHelper::class.java) {
                    if (peekInstance() == null) {
                        val appContext = context.applicationContext
                        setInstance(ClipboardHelper(appContext))
                    }
                }
            }
            return peekInstance()!!
        }
    }
}
