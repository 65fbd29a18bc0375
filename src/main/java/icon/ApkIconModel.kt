package icon

/**
 * Glide model for the icon inside the .apk file at [path].
 */
data class ApkIconModel(val path: String, val versionCode: Int)
