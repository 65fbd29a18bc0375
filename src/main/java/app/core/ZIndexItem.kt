/*
 * Plain data pairing a package name with a boolean isClose flag.
 */
package app.core

data class ZIndexItem(
    val isClose: Boolean,
    val packageName: String
)
