/*
 * Starts system screens for installing an APK file, launching an app, opening its settings page
 * and uninstalling it. On Android 8.0 and later, uninstallPackage first asks for
 * REQUEST_DELETE_PACKAGES through PermissionRequester; UninstallCallback starts the delete screen
 * only when that is granted. Missing files, empty package names or apps without a launch intent
 * make the matching call do nothing.
 */
package apk.installer.apkinstaller.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import apk.installer.apkinstaller.model.bean.ApiException
import apk.installer.apkinstaller.utils.io.FileUtils
import apk.installer.apkinstaller.utils.io.UriUtils
import java.io.File
import permission.PermissionResult
import request.PermissionRequester
import request.ResultObserver

object PackageIntentHelper {

    /**
     * Opens the system uninstall prompt for the given package through ACTION_DELETE.
     */
    private fun startUninstall(context: Context, packageName: String) {
        val intent = Intent(Intent.ACTION_DELETE)
        val packageUri = Uri.parse("package:$packageName")
        intent.data = packageUri
        context.startActivity(intent)
    }

    fun installApk(mContext: Context, filePath: String) {
        // A path that does not exist starts nothing; otherwise the file is handed to the installer
        // as an APK MIME type through a URI from UriUtils.
        if (FileUtils.pathExists(filePath)) {
            val installApkIntent = Intent()
            installApkIntent.action = Intent.ACTION_VIEW
            // From API 24 the read grant is added to FLAG_ACTIVITY_NEW_TASK, which a start from a
            // service context needs.
            installApkIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            installApkIntent.setDataAndType(
                UriUtils.toUri(mContext, File(filePath)),
                "application/vnd.android.package-archive"
            )
            mContext.startActivity(installApkIntent)
        }
    }

    fun launchApp(mContext: Context, packName: String) {
        val intent = mContext.packageManager.getLaunchIntentForPackage(packName)
        // Apps without a launcher activity give a null intent, and nothing is started.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        }
    }

    fun openAppSettings(mContext: Context, appPkg: String) {
        try {
            // An empty package name returns early; a failure to start the settings screen is
            // printed, not thrown.
            if (TextUtils.isEmpty(appPkg)) return
            val intent = Intent()
            intent.action =
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri: Uri = Uri.fromParts("package", appPkg, null)
            intent.data = uri
            mContext.startActivity(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    class UninstallCallback(
        private val activity: Activity,
        private val packageName: String
    ) : ResultObserver<PermissionResult>() {

        override fun onSuccess(result: PermissionResult) {
            // A denied permission does nothing, and errors are ignored.
            if (result.granted) startUninstall(activity, packageName)
        }

        override fun onError(apiException: ApiException) { }

    }

    fun uninstallPackage(
        mActivity: Activity,
        packName: String
    ) {
        // Activities that are not a FragmentActivity are ignored, and nothing is uninstalled.
        if (mActivity is FragmentActivity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PermissionRequester.request(mActivity, Manifest.permission.REQUEST_DELETE_PACKAGES)
                    .subscribe(UninstallCallback(mActivity, packName))
            } else {
                startUninstall(mActivity, packName)
            }
        }
    }
}
