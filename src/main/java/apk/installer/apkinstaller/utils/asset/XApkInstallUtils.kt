/*
 * Installs .xapk archives on a background thread and reports to the caller on the main thread.
 * processXApk opens the zip and runs process. process checks the manifest against the device SDK
 * and the installed version, extracts any OBB expansions, then extracts the apk entries. It
 * returns the one final callback, which processXApk posts; if anything threw, processXApk posts
 * onError(InstallFailed) instead.
 */
package apk.installer.apkinstaller.utils.asset

import android.content.pm.PackageManager
import android.os.Build
import apk.installer.apkinstaller.apps.App
import apk.installer.apkinstaller.utils.bean.ApkAssetType
import apk.installer.apkinstaller.utils.io.FileUtils
import org.json.JSONArray
import org.json.JSONObject
import xapk.ApksBean
import java.io.File
import java.io.FileNotFoundException
import java.util.zip.ZipFile
import kotlin.concurrent.thread

/**
 * Installs an .xapk: checks SDK and installed version, copies OBB expansions to external storage,
 * then extracts the apk(s) to cacheDir/xapk/<package>.
 */
object XApkInstallUtils {

    enum class InstallError { ObbError, LowerVersionError, LowerSdkError, InstallFailed }

    /**
     * Every callback runs on the main thread; exactly one of onError, onApkExtracted and
     * onApksReady ends a run.
     */
    interface XApkInstallCallback {
        fun onStart()
        fun onObbProgress(totalSize: Long, bytesCurrent: Long, percent: Int)
        fun onApkProgress(totalSize: Long, bytesCurrent: Long, percent: Int)
        fun onError(installError: InstallError)
        fun onApkExtracted(apkFile: File)
        fun onApksReady(apksBean: ApksBean)
    }

    fun processXApk(xapkFile: File, callback: XApkInstallCallback) {
        callback.onStart()
        thread {
            // Any exception from process, such as a missing manifest or apk entry or bad JSON,
            // becomes null here and so ends as InstallFailed.
            val result = try {
                ZipFile(xapkFile).use { process(it, xapkFile, callback) }
            } catch (e: Exception) {
                null
            }
            ZipExtractor.postMain(result ?: { callback.onError(InstallError.InstallFailed) })
        }
    }

    /**
     * Runs on the worker and returns the final callback to post.
     */
    private fun process(zip: ZipFile, xapkFile: File, callback: XApkInstallCallback): () -> Unit {
        val manifest = JSONObject(ZipExtractor.readText(zip, "manifest.json"))
        val packageName = manifest.getString("package_name")
        val versionCode = manifest.optInt("version_code")
        // A manifest without min_sdk_version reads as 0, so the SDK check never blocks it.
        if (Build.VERSION.SDK_INT < manifest.optInt("min_sdk_version")) {
            return { callback.onError(InstallError.LowerSdkError) }
        }
        // installedVersionCode gives -1 for an app that is not installed, so only a newer
        // installed version blocks. For example, installed 5 against file 5 goes on, and installed
        // 6 against file 5 stops.
        if (installedVersionCode(packageName) > versionCode) {
            return { callback.onError(InstallError.LowerVersionError) }
        }
        // Only failures in the OBB step map to ObbError. Errors in the apk step below reach
        // processXApk and end as InstallFailed.
        try {
            val expansions = objects(manifest.optJSONArray("expansions"))
            if (expansions.isNotEmpty()) {
                val externalDir = FileUtils.getExternalDir() ?: throw FileNotFoundException("external storage")
                val jobs = expansions.map {
                    // Each expansion's file entry is copied to its install_path under the external
                    // storage root.
                    ZipExtractor.entry(zip, it.getString("file")) to File(externalDir, it.getString("install_path"))
                }
                ZipExtractor.extract(zip, jobs) { total, done, percent ->
                    ZipExtractor.postMain { callback.onObbProgress(total, done, percent) }
                }
            }
        } catch (e: Exception) {
            return { callback.onError(InstallError.ObbError) }
        }

        val splits = objects(manifest.optJSONArray("split_apks")).map { it.getString("file") }
        val outputDir = File(App.getContext().cacheDir, "xapk" + File.separator + packageName)
        FileUtils.deleteRecursively(outputDir)
        // With two or more splits, all of them are extracted. Otherwise the one apk is the
        // <package>.apk entry if it exists, else the only split. single() throws when splits is
        // empty, which ends as InstallFailed.
        val names = if (splits.size > 1) splits else listOf(zip.getEntry("$packageName.apk")?.name ?: splits.single())
        val jobs = names.map { ZipExtractor.entry(zip, it) to File(outputDir, File(it).name) }
        ZipExtractor.extract(zip, jobs) { total, done, percent ->
            ZipExtractor.postMain { callback.onApkProgress(total, done, percent) }
        }
        // Example: a manifest with no splits but a <package>.apk entry gives one job, so it ends
        // in onApkExtracted with that file.
        if (jobs.size == 1) {
            return { callback.onApkExtracted(jobs[0].second) }
        }
        val bean = ApksBean().apply {
            this.packageName = packageName
            this.versionCode = versionCode
            apkFiles = jobs.mapTo(ArrayList()) { it.second.absolutePath }
            path = outputDir.absolutePath
            lastModified = xapkFile.lastModified()
            type = ApkAssetType.XAPK
        }
        return { callback.onApksReady(bean) }
    }

    /**
     * A missing array gives an empty list, so manifests without expansions or split_apks pass
     * through without errors.
     */
    private fun objects(array: JSONArray?): List<JSONObject> =
        if (array == null) emptyList() else List(array.length()) { array.getJSONObject(it) }

    /**
     * Version code of the installed package, or -1 when it is not installed.
     */
    @Suppress("DEPRECATION")
    private fun installedVersionCode(packageName: String): Long = try {
        val info = App.getContext().packageManager.getPackageInfo(packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }
}
