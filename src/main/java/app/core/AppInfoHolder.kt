/*
 * Holds one AppInfo instance as an immutable property for handing around.
 */
package app.core

import appinfo.AppInfo

class AppInfoHolder(val appInfo: AppInfo)
