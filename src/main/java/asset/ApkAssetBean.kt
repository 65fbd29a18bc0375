package asset

import apk.installer.apkinstaller.utils.bean.ApkAssetType
import apkfile.ApkInfo
import apks.ApksInfo
import xapk.model.XApkInfo

/**
 * One package file in the list; only the info matching [type] is set.
 */
class ApkAssetBean(
    var type: ApkAssetType = ApkAssetType.Apk,
    var apkInfo: ApkInfo? = null,
    var apksInfo: ApksInfo? = null,
    var xapkInfo: XApkInfo? = null
)
