/*
 * Sends one Firebase Analytics event per file install, app install, bundle install or uninstall.
 * Each event carries the package name under "package_name", and file installs also carry the asset
 * type's name under "type". Every public method passes through logEvent.
 */
package apk.installer.apkinstaller.utils.firebase

import android.os.Bundle
import apk.installer.apkinstaller.apps.App
import appinfo.AppInfo
import asset.ApkAssetBean
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * One analytics event per user action, carrying the package name.
 */
object FirebaseUtils {

    fun logInstall(bean: ApkAssetBean) {
        // Takes the first package name that is set among the apk, apks and xapk info, in that
        // order.
        val packageName = bean.apkInfo?.packageName
                ?: bean.apksInfo?.packageName
                ?: bean.xapkInfo?.packageName
                ?: ""
        logEvent("install_file", packageName, bean.type.name)
    }

    fun logInstall(appInfo: AppInfo) {
        logEvent("install_app", appInfo.packageName())
    }

    fun logBundle(appInfo: AppInfo) {
        logEvent("install_bundle", appInfo.packageName())
    }

    fun logUninstall(appInfo: AppInfo) {
        logEvent("uninstall_app", appInfo.packageName())
    }

    private fun logEvent(name: String, packageName: String, type: String? = null) {
        val bundle = Bundle()
        bundle.putString("package_name", packageName)
        // Only file installs pass a type, so the other three events have no "type" key.
        if (type != null) bundle.putString("type", type)
        FirebaseAnalytics.getInstance(App.getContext()).logEvent(name, bundle)
    }
}
