package apks

/**
 * An .apks archive: label and package come from its base.apk, the rest from the archive file.
 */
class ApksInfo {
    /**
     * Every field starts empty or zero until a reader sets it.
     */
    var label: String = ""
    var packageName: String = ""
    var path: String = ""
    var appSize: Long = 0
    var lastModified: Long = 0
}
