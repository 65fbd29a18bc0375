/*
 * Holds one installed app's details in private fields. The fields are filled through set methods
 * and read through get methods or short accessors such as appName(). splitSourceDirs and
 * permissions are handed out as live mutable lists, so callers fill them in place. The last three
 * methods derive uninstall, bundle-install and xapk-export decisions from systemApp,
 * splitSourceDirs and hasObb.
 */
package appinfo

/**
 * An installed app as read by PackageInfoHelper. Java-style setters, so Kotlin callers see plain
 * functions rather than properties.
 */
class AppInfo {
    private var appName = ""
    private var versionName = ""
    private var versionCode = 0
    private var packageName = ""
    private var firstInstallTime = 0L
    private var updateTime = 0L
    private var systemApp = false
    private var enabled = true
    private var sourceDir = ""
    private var minSdkVersion = ""
    private var targetSdkVersion = ""
    /**
     * Filled only in place through getSplitSourceDirs(). Left empty, it means a single-apk
     * install, and canInstallBundle then returns false.
     */
    private val splitSourceDirs = mutableListOf<String>()
    private var standaloneApk = false
    private var apkSize = 0L
    private var apkPaths = ArrayList<String>()
    private var hasApkPaths = false
    private var mainObbRelativePath = ""
    private var mainObbPath = ""
    private var patchObbRelativePath = ""
    private var patchObbPath = ""
    private var obbSize = 0L
    private var hasObb = false
    private var exportable = false
    private var totalSize = 0L
    private val permissions = mutableListOf<String>()

    /**
     * Reads updateTime, the field that setLastUpdateTime writes.
     */
    val lastUpdateTime: Long get() = updateTime

    fun setAppName(name: String) { appName = name }
    fun setVersionName(name: String) { versionName = name }
    fun setVersionCode(code: Int) { versionCode = code }
    fun setPackageName(name: String) { packageName = name }
    fun setFirstInstallTime(time: Long) { firstInstallTime = time }
    fun setLastUpdateTime(time: Long) { updateTime = time }
    fun setSystemApp(system: Boolean) { systemApp = system }
    fun setEnabled(enabled: Boolean) { this.enabled = enabled }
    fun setSourceDir(dir: String) { sourceDir = dir }
    fun getSourceDir(): String = sourceDir
    fun setMinSdkVersion(sdk: String) { minSdkVersion = sdk }
    fun setTargetSdkVersion(sdk: String) { targetSdkVersion = sdk }
    fun getSplitSourceDirs(): MutableList<String> = splitSourceDirs
    fun setStandaloneApk(standalone: Boolean) { standaloneApk = standalone }
    fun setApkSize(size: Long) { apkSize = size }
    fun getApkSize(): Long = apkSize
    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list show
     * up here.
     */
    fun setApkPaths(paths: ArrayList<String>) { apkPaths = paths }
    fun getApkPaths(): ArrayList<String> = apkPaths
    fun setHasApkPaths(has: Boolean) { hasApkPaths = has }
    fun setMainObbRelativePath(path: String) { mainObbRelativePath = path }
    fun setMainObbPath(path: String) { mainObbPath = path }
    fun setPatchObbRelativePath(path: String) { patchObbRelativePath = path }
    fun setPatchObbPath(path: String) { patchObbPath = path }
    fun setObbSize(size: Long) { obbSize = size }
    fun getObbSize(): Long = obbSize
    fun setHasObb(has: Boolean) { hasObb = has }
    fun setExportable(exportable: Boolean) { this.exportable = exportable }
    fun setTotalSize(size: Long) { totalSize = size }
    fun getPermissions(): MutableList<String> = permissions

    fun appName() = appName
    fun versionName() = versionName
    fun versionCode() = versionCode
    fun packageName() = packageName
    /**
     * Returns the same field as getSourceDir().
     */
    fun apkPath() = sourceDir
    /**
     * Returns totalSize, not apkSize; the two are set separately.
     */
    fun size() = totalSize

    /** System apps (also updated ones) cannot be uninstalled by the user. */
    fun isUninstallable() = !systemApp

    /** True when the app was installed as split apks. */
    fun canInstallBundle() = splitSourceDirs.isNotEmpty()

    /** Split apks or an OBB make the app exportable only as an xapk. */
    fun isXapk() = canInstallBundle() || hasObb
}
