package xapk.model

/**
 * Glide model for the icon.png inside the .xapk at [path].
 */
data class XApkIconUrl(val path: String)
