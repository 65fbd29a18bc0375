package apk.installer.apkinstaller.model.event

import app.core.ZIndexItem

/** The index JSON array, read by Gson. */
class ZIndex : ArrayList<ZIndexItem>()
