package xapk.model

/**
 * An .xapk archive as described by its manifest.json, plus path, size and date of the file.
 */
class XApkInfo {
    var label: String = ""
    var packageName: String = ""
    var versionName: String = ""
    var versionCode: Int = 0
    /**
     * An Int here, unlike AppInfo, which keeps the SDK versions as strings.
     */
    var minSdkVersion: Int = 0
    var path: String = ""
    var appSize: Long = 0
    var lastModified: Long = 0
}
