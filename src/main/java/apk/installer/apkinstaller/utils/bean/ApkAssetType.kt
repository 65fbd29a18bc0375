/*
 * Lists the archive kinds the app recognises, each with its file-name suffix.
 */
package apk.installer.apkinstaller.utils.bean

enum class ApkAssetType(val suffix: String) {
    Apk(".apk"), XAPK(".xapk"), Apks(".apks")
}
