package apks

import apk.installer.apkinstaller.utils.asset.ApkAssetReader
import apkfile.ApkInfo
import java.io.File

/**
 * Reads the base apk of an extracted .apks set; apkInfo is null when it cannot be parsed.
 */
class ApksInfoProvider(apkFile: File) {
    /**
     * Read once at construction; readApk returning null leaves apkInfo null.
     */
    val apkInfo: ApkInfo? = ApkAssetReader.readApk(apkFile)?.apkInfo
}
