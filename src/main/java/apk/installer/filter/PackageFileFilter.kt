/*
 * Filters files for a listing, accepting only files that exist and whose lowercased names end with
 * one of three package suffixes taken from ApkAssetType.
 */
package apk.installer.filter

import apk.installer.apkinstaller.utils.bean.ApkAssetType
import apk.installer.apkinstaller.utils.io.FileUtils

import java.io.File
import java.io.FileFilter

/**
 * Accepts existing files with an APK, XAPK or APKS suffix.
 */
class PackageFileFilter : FileFilter {
    override fun accept(file: File?): Boolean {
        var accept = false
        // A null or missing file skips the suffix check and stays rejected.
        if (file != null && FileUtils.fileExists(file)) {
            // Both sides of each comparison go through the same lowercasing, so a name in any case
            // matches a lowercase suffix.
            accept = if (!file.name.toLowerCase().endsWith(ApkAssetType.Apk.suffix)
                && !file.name.toLowerCase().endsWith(ApkAssetType.XAPK.suffix)
                && !file.name.toLowerCase().endsWith(ApkAssetType.Apks.suffix)
            ) {
                false
            } else {
                true
            }
        }
        return accept
    }
}
