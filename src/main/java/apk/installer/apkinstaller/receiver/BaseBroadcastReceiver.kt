/*
 * Gives each receiver subclass a log tag equal to its runtime class's simple name, computed once
 * on first use.
 */
package apk.installer.apkinstaller.receiver

import android.content.BroadcastReceiver

abstract class BaseBroadcastReceiver : BroadcastReceiver() {
    protected val logTag : String by lazy {
        javaClass.simpleName
    }
}
