package apk.installer.filter

import apk.installer.apkinstaller.utils.bean.ApkAssetType
import apk.installer.apkinstaller.utils.io.FileUtils

import java.io.File
import java.io.FileFilter

/**
 * Accepts existing files whose names end with the APK suffix.
 */
class ApkFileFilter : FileFilter {
    /**
     * Null or non-existent files are rejected before the name is checked.
     */
    override fun accept(file: File?): Boolean {
        var accept = false
        if (file != null && FileUtils.fileExists(file)) {
            // The name is lowercased before the suffix match.
            accept = file.name.toLowerCase().endsWith(ApkAssetType.Apk.suffix)
        }
        return accept
    }
}
