package apk.installer.apkinstaller.utils

import android.app.Application
import android.content.Context
import apk.installer.apkinstaller.receiver.AppInstallBroadcastReceiver
import app.core.AppInfoHolder
import app.core.EventBusHelper
import appinfo.AppInfo
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Keeps the list of installed apps and follows installs and removals. Every change is posted as
 * an AppInfoHolder of the app concerned.
 */
object AppManager {

    /**
     * Copy-on-write, so readers iterate a snapshot while worker threads change it. Compound edits
     * still take the lock.
     */
    private val appList = CopyOnWriteArrayList<AppInfo>()

    private val receiver = AppInstallBroadcastReceiver()

    val apps: List<AppInfo>
        get() = appList

    fun init(app: Application) {
        receiver.setListener(object : AppInstallBroadcastReceiver.AppStatusChangeListener {
            override fun onPackageAdded(packageName: String) {
                // Reading the app sizes files, so it runs off the main thread.
                thread { readApp(app, packageName) }
            }

            override fun onPackageRemoved(packageName: String) {
                removeApp(packageName)
            }
        })
        receiver.register(app)
        // The first fill posts one event per app, so the list grows as events arrive. A
        // package-added broadcast racing it just replaces the same entry.
        thread {
            app.packageManager.getInstalledPackages(0).forEach {
                readApp(app, it.packageName)
            }
        }
    }

    private fun readApp(context: Context, packageName: String) {
        // An app that cannot be read, e.g. removed meanwhile, is skipped without an event.
        val appInfo = PackageInfoHelper.getAppInfo(context, packageName) ?: return
        putApp(appInfo)
        EventBusHelper.post(AppInfoHolder(appInfo))
    }

    /**
     * Replaces the entry of the same package, or adds one.
     */
    @Synchronized
    private fun putApp(appInfo: AppInfo) {
        val index = appList.indexOfFirst { it.packageName() == appInfo.packageName() }
        if (index >= 0) appList[index] = appInfo else appList.add(appInfo)
    }

    private fun removeApp(packageName: String) {
        // Find and remove under one lock, so a concurrent putApp cannot slip in between.
        val appInfo = synchronized(this) {
            appList.firstOrNull { it.packageName() == packageName }?.also { appList.remove(it) }
        } ?: return
        // Posted outside the lock; the holder carries the removed app.
        EventBusHelper.post(AppInfoHolder(appInfo))
    }
}
