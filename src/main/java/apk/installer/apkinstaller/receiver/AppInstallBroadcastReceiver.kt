/*
 * Forwards system broadcasts about package installs and removals to one optional listener. Callers
 * call register with a context, set a listener, and later call unregister on that same context.
 * onReceive reads the package name from the intent's data URI. It then calls onPackageAdded or
 * onPackageRemoved. A replaced package is only logged.
 */
package apk.installer.apkinstaller.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import apk.installer.apkinstaller.utils.LogUtils

class AppInstallBroadcastReceiver : BaseBroadcastReceiver() {

    /**
     * Stays null until setListener is called; until then, events are only logged.
     */
    private var listener: AppStatusChangeListener? = null

    fun register(mContext: Context) {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a package: data URI, so a filter without this scheme would
        // match none of them.
        filter.addDataScheme("package")
        mContext.registerReceiver(this, filter)
    }

    fun unregister(mContext: Context) {
        mContext.unregisterReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action ?: return
        val data = intent.data ?: return
        // For package:com.example.app, schemeSpecificPart yields com.example.app.
        val pkgName = data.schemeSpecificPart ?: return
        LogUtils.log(logTag, "$action-->$pkgName")
        if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action)) {
            listener?.onPackageAdded(pkgName)
        } else if (TextUtils.equals(Intent.ACTION_PACKAGE_REPLACED, action)) {
            // Replaced packages are not reported
        } else if (TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action)) {
            listener?.onPackageRemoved(pkgName)
        }
    }


    fun setListener(appStatusChangeLister: AppStatusChangeListener) {
        listener = appStatusChangeLister
    }

    interface AppStatusChangeListener {
        fun onPackageAdded(packageName: String)
        fun onPackageRemoved(packageName: String)
    }
}
