package xapk

import apk.installer.apkinstaller.utils.bean.ApkAssetType
import java.io.Serializable

/**
 * A set of extracted split apks handed to the install screen through an Intent extra.
 */
class ApksBean : Serializable {
    var packageName: String = ""
    var versionCode: Int = 0
    /**
     * Paths of the extracted apks, base first and then the splits, as the bundle test expects.
     */
    var apkFiles: ArrayList<String> = arrayListOf()
    var path: String = ""
    var lastModified: Long = 0
    var type: ApkAssetType = ApkAssetType.Apks
}
