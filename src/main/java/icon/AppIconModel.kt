package icon

/**
 * Glide model for an installed app's icon; the version code keeps the cache fresh after updates.
 */
data class AppIconModel(val packageName: String, val versionCode: Int)
