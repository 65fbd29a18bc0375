package apk.installer.apkinstaller.utils.asset

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import apk.installer.apkinstaller.apps.App
import apk.installer.apkinstaller.utils.bean.ApkAssetType
import apkfile.ApkInfo
import apks.ApksInfo
import asset.ApkAssetBean
import org.json.JSONObject
import xapk.model.XApkInfo
import java.io.File
import java.util.zip.ZipFile

/**
 * Reads .apk, .apks and .xapk files into list items; each returns null for an unreadable file.
 */
object ApkAssetReader {

    /**
     * Any parse failure, a null archive info included, gives null.
     */
    fun readApk(file: File): ApkAssetBean? = try {
        ApkAssetBean(ApkAssetType.Apk, apkInfo = parseApk(file))
    } catch (e: Exception) {
        null
    }

    /**
     * Label and package come from base.apk, which is extracted to a temp file in the cache dir.
     */
    fun readApks(file: File): ApkAssetBean? = try {
        // A unique temp name, so parallel reads never share a file.
        val temp = File.createTempFile("base", ApkAssetType.Apk.suffix, App.getContext().cacheDir)
        val base = try {
            // A missing base.apk throws FileNotFoundException, so the archive reads as null.
            ZipFile(file).use { ZipExtractor.extract(it, listOf(ZipExtractor.entry(it, "base.apk") to temp)) }
            parseApk(temp)
        } finally {
            // Deleted whether parsing worked or not.
            temp.delete()
        }
        ApkAssetBean(ApkAssetType.Apks, apksInfo = ApksInfo().apply {
            label = base.label
            packageName = base.packageName
            path = file.absolutePath
            // Size and date are those of the archive, not of base.apk.
            appSize = file.length()
            lastModified = file.lastModified()
        })
    } catch (e: Exception) {
        null
    }

    fun readXApk(file: File): ApkAssetBean? = try {
        val manifest = ZipFile(file).use { JSONObject(ZipExtractor.readText(it, "manifest.json")) }
        ApkAssetBean(ApkAssetType.XAPK, xapkInfo = XApkInfo().apply {
            // name and package_name are required: getString throws and the file is left out. The
            // optional fields fall back to "" or 0.
            label = manifest.getString("name")
            packageName = manifest.getString("package_name")
            versionName = manifest.optString("version_name")
            versionCode = manifest.optInt("version_code")
            minSdkVersion = manifest.optInt("min_sdk_version")
            path = file.absolutePath
            appSize = file.length()
            lastModified = file.lastModified()
        })
    } catch (e: Exception) {
        null
    }

    /**
     * The package of the .apk at [path]; its source dir points at the file, as without one the
     * label and icon resources cannot be loaded.
     */
    fun readArchive(pm: PackageManager, path: String): PackageInfo =
        pm.getPackageArchiveInfo(path, 0)!!.also { it.applicationInfo!!.apply { sourceDir = path; publicSourceDir = path } }

    @Suppress("DEPRECATION")
    private fun parseApk(file: File): ApkInfo {
        val pm = App.getContext().packageManager
        val info = readArchive(pm, file.absolutePath)
        val ai = info.applicationInfo!!
        return ApkInfo().apply {
            label = ai.loadLabel(pm).toString()
            packageName = info.packageName
            versionName = info.versionName ?: ""
            versionCode = info.versionCode
            path = file.absolutePath
            appSize = file.length()
            lastModified = file.lastModified()
        }
    }
}
