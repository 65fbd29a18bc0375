package app.core

import model.AppInfo

/**
 * Wraps one AppInfo so it can be passed around as a single object.
 */
class AppInfoCarrier(val appInfo: AppInfo)
