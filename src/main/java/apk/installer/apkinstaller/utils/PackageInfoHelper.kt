/*
 * Builds an AppInfo record for an installed package from PackageManager data, and turns app icons
 * into bitmaps. getAppInfo fetches the PackageInfo with permissions included and passes it to
 * buildAppInfo. buildAppInfo fills in labels, versions and flags, copies the split paths before
 * calculateSize reads them, probes for main and patch OBB files under external storage, and
 * derives the exportable flag and total size from those results. Any failure while fetching gives
 * null rather than an exception.
 */
package apk.installer.apkinstaller.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.TextUtils
import androidx.annotation.WorkerThread
import apk.installer.apkinstaller.utils.io.FileUtils
import appinfo.AppInfo
import java.io.File

object PackageInfoHelper {

    /**
     * The base source dir plus every split path listed; a single-APK app is just its source dir.
     */
    private fun calculateSize(appInfo: AppInfo): Long {
        var totalSize: Long = FileUtils.getPathSize(appInfo.getSourceDir())
        // Example: a 10 MB base APK with two 2 MB splits totals 14 MB.
        if (appInfo.getSplitSourceDirs().isNotEmpty()) {
            for (splitPath in appInfo.getSplitSourceDirs()) {
                totalSize += FileUtils.getPathSize(splitPath)
            }
        } else {
            totalSize = FileUtils.getPathSize(appInfo.getSourceDir())
        }
        return totalSize
    }

    @WorkerThread
    private fun buildAppInfo(context: Context, info: PackageInfo): AppInfo {
        val appInfo = AppInfo()
        val ai = info.applicationInfo
        val pm = context.packageManager

        appInfo.setAppName(pm.getApplicationLabel(ai).toString())

        if (info.versionName != null) appInfo.setVersionName(info.versionName)
        // The legacy int versionCode also names the OBB files probed below.
        appInfo.setVersionCode(info.versionCode)

        val packName: String = info.packageName ?: ""
        appInfo.setPackageName(packName)

        appInfo.setFirstInstallTime(info.firstInstallTime)
        appInfo.setLastUpdateTime(info.lastUpdateTime)

        val flags = ai.flags
        // Updated system apps count as system apps too.
        appInfo.setSystemApp((flags and ApplicationInfo.FLAG_SYSTEM) != 0 || (flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)

        appInfo.setEnabled(ai.enabled)
        appInfo.setSourceDir(ai.sourceDir)

        // minSdkVersion is only read on Android 7.0 and later; on older releases it is left unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appInfo.setMinSdkVersion(ai.minSdkVersion.toString())
        }
        appInfo.setTargetSdkVersion(ai.targetSdkVersion.toString())

        val splits = ai.splitSourceDirs
        splits?.forEach {
            appInfo.getSplitSourceDirs().add(it)
        }
        // true only for a single-APK app that is not debuggable
        val standaloneApk = if (splits == null || splits.isEmpty()) {
            !isDebuggable(ai)
        } else {
            false
        }
        appInfo.setStandaloneApk(standaloneApk)

        // Must run after the split paths are added above, because calculateSize reads them from
        // appInfo.
        val apkSize = calculateSize(appInfo)
        appInfo.setApkSize(apkSize)

        val apkPaths = ArrayList<String>()
        val dir = ai.publicSourceDir
        var hasApkPaths = false
        // Any app with a public source dir is marked exportable through hasApkPaths, whether it has
        // splits or not.
        if (dir != null) {
            apkPaths.add(dir)
            val apks = ai.splitPublicSourceDirs
            apks?.forEach {
                apkPaths.add(it)
            }
            appInfo.setHasApkPaths(true)
            hasApkPaths = true
        }
        appInfo.setApkPaths(apkPaths)

        var dataApksSize: Long = 0
        var hasData = false
        var mainFileName = ""
        var destObbFilePath = ""

        var patchFileName = ""
        var destPatchFilePath = ""

        val externalDir = FileUtils.getExternalDir()
        // sdPath is null when the package name or the external directory path is empty, and then
        // no OBB probing is done.
        val sdPath = if (!TextUtils.isEmpty(packName) && !TextUtils.isEmpty(externalDir?.absolutePath))
            externalDir?.absolutePath ?: ""
        else null

        val obbDir = "Android" + File.separator + "obb" + File.separator + packName
        if (!sdPath.isNullOrEmpty()) {
            // Example: for package "com.example.game", versionCode 12 and external dir
            // "/storage/emulated/0", the main file is
            // "/storage/emulated/0/Android/obb/com.example.game/main.12.com.example.game.obb".
            mainFileName = "main." + info.versionCode + "." + packName + ".obb"
            destObbFilePath = obbDir + File.separator + mainFileName
            destObbFilePath = sdPath + File.separator + destObbFilePath

            patchFileName = "patch." + info.versionCode + "." + packName + ".obb"
            destPatchFilePath = obbDir + File.separator + patchFileName
            destPatchFilePath = sdPath + File.separator + destPatchFilePath

            val dataSize = FileUtils.getPathSize(destObbFilePath)
            val patchSize = FileUtils.getPathSize(destPatchFilePath)
            dataApksSize = dataSize + patchSize

            // The OBB paths and size are only stored when the main and patch sizes add up to more
            // than zero.
            if (dataApksSize > 0) {
                hasData = true

                appInfo.setMainObbRelativePath(obbDir + File.separator + mainFileName)
                appInfo.setMainObbPath(destObbFilePath)

                appInfo.setPatchObbRelativePath(obbDir + File.separator + patchFileName)
                appInfo.setPatchObbPath(destPatchFilePath)

                appInfo.setObbSize(dataApksSize)
            }
        }

        appInfo.setHasObb(hasData)
        // An app is exportable with a public source dir, or with OBB data if it is a standalone
        // APK.
        appInfo.setExportable((hasData && standaloneApk) || hasApkPaths)

        // The OBB part of the total is only set above when OBB data was found.
        appInfo.setTotalSize(appInfo.getApkSize() + appInfo.getObbSize())

        // requestedPermissions is filled only because getAppInfo asks for GET_PERMISSIONS; it can
        // be null when none are requested.
        info.requestedPermissions?.forEach {
            appInfo.getPermissions().add(it)
        }
        return appInfo
    }

    private fun isDebuggable(info: ApplicationInfo): Boolean {
        return try {
            (info.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: Exception) {
            false
        }
    }

    @WorkerThread
    fun getAppInfo(mContext: Context, packName: String): AppInfo? {
        return try {
            val packageInfo = mContext.packageManager
                .getPackageInfo(packName, PackageManager.GET_META_DATA or PackageManager.GET_PERMISSIONS)
            buildAppInfo(mContext, packageInfo)
        } catch (throwable: Throwable) {
            null
        }
    }

    /**
     * A BitmapDrawable returns its bitmap directly; an adaptive icon on Android 8.0 and later is
     * drawn into an ARGB_8888 bitmap at its intrinsic size. Other drawable types and any exception
     * give null.
     */
    fun getAppIcon(packageManager: PackageManager, applicationInfo: ApplicationInfo): Bitmap? {

        try {
            val drawable = packageManager.getApplicationIcon(applicationInfo)

            if (drawable != null) {
                if (drawable is BitmapDrawable) {
                    return drawable.bitmap
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable is AdaptiveIconDrawable) {
                    val width = drawable.intrinsicWidth
                    val height = drawable.intrinsicHeight
                    val iconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(iconBitmap)
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                    return iconBitmap
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null;
    }
}
