/*
 * Installs an installed app again from copies of its apk files, working on the IntentService's
 * worker thread. Callers build the intent with createInstallIntent or createBundleIntent, which
 * carry only the package name, and pass it to start. onHandleIntent looks the app up again and
 * recreates cacheDir/export/<package> as an empty folder. It copies the files there and passes
 * them to the system installer or, through InstallLauncher, to the bundle installer.
 */
package apk.installer.apkinstaller.uid.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import apk.installer.apkinstaller.utils.InstallLauncher
import apk.installer.apkinstaller.utils.PackageInfoHelper
import apk.installer.apkinstaller.utils.PackageIntentHelper
import apk.installer.apkinstaller.utils.bean.ApkAssetType
import apk.installer.apkinstaller.utils.io.FileUtils
import appinfo.AppInfo
import java.io.File
import xapk.ApksBean

/**
 * Installs an installed app again from copies of its apk files: the single apk through the
 * system installer, or base and splits as a bundle through InstallApksActivity.
 */
class XAPKIntentService : IntentService("XAPKIntentService") {

    companion object {
        private const val ACTION_INSTALL = "apk.installer.apkinstaller.action.INSTALL_APP"
        private const val ACTION_BUNDLE = "apk.installer.apkinstaller.action.INSTALL_BUNDLE"
        private const val EXTRA_PACKAGE_NAME = "package_name"

        fun createInstallIntent(context: Context, appInfo: AppInfo): Intent =
            createIntent(context, appInfo, ACTION_INSTALL)

        fun createBundleIntent(context: Context, appInfo: AppInfo): Intent =
            createIntent(context, appInfo, ACTION_BUNDLE)

        private fun createIntent(context: Context, appInfo: AppInfo, action: String): Intent =
            Intent(context, XAPKIntentService::class.java)
                .setAction(action)
                .putExtra(EXTRA_PACKAGE_NAME, appInfo.packageName())

        fun start(context: Context, intent: Intent) {
            context.startService(intent)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // Without an intent or a package name the job ends without touching any files.
        val packageName = intent?.getStringExtra(EXTRA_PACKAGE_NAME) ?: return
        // Read again: the app may have changed since the list was built.
        val appInfo = PackageInfoHelper.getAppInfo(this, packageName) ?: return
        val folder = File(cacheDir, "export" + File.separator + packageName)
        // Deleting first means the folder holds only this run's copies, not files left from an
        // earlier export of the same package.
        FileUtils.deleteRecursively(folder)
        FileUtils.ensureDir(folder)
        when (intent.action) {
            ACTION_INSTALL -> {
                val apkFile = File(folder, "$packageName.apk")
                // copyFile takes the destination first and the source second, the same order used
                // for the bundle below.
                FileUtils.copyFile(apkFile, File(appInfo.apkPath()))
                PackageIntentHelper.installApk(this, apkFile.absolutePath)
            }
            ACTION_BUNDLE -> {
                val apkFiles = ArrayList<String>()
                for (path in appInfo.getApkPaths()) {
                    val apkFile = File(folder, File(path).name)
                    FileUtils.copyFile(apkFile, File(path))
                    apkFiles.add(apkFile.absolutePath)
                }
                // The bean lists only the copies made in this run, with path set to the export
                // folder and type Apks, so the install activity reads the files from the cache and
                // not from the app's own install location.
                InstallLauncher.startInstallActivity(this, ApksBean().apply {
                    this.packageName = appInfo.packageName()
                    versionCode = appInfo.versionCode()
                    this.apkFiles = apkFiles
                    path = folder.absolutePath
                    type = ApkAssetType.Apks
                })
            }
        }
    }
}
