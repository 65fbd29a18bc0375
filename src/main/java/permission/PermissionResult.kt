/*
 * Pairs a permission name with whether the user granted it.
 */
package permission

data class PermissionResult(val permission: String, val granted: Boolean)
