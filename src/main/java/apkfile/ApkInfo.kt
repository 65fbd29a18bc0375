package apkfile

/**
 * A single .apk file: its package data plus path, size and last-modified time of the file.
 */
class ApkInfo {
    /**
     * Every field starts empty or zero until a reader sets it.
     */
    var label: String = ""
    var packageName: String = ""
    var versionName: String = ""
    var versionCode: Int = 0
    var path: String = ""
    var appSize: Long = 0
    var lastModified: Long = 0
}
