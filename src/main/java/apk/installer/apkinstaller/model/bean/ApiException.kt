package apk.installer.apkinstaller.model.bean

/** Wraps any stream error handed to observers. */
class ApiException(cause: Throwable) : Exception(cause)
