/*
 * Subclasses the AndroidX FileProvider unchanged, inheriting all of its content-URI behaviour.
 */
package apk.installer.apkinstaller.utils.io

import androidx.core.content.FileProvider

class CustomFileProvider : FileProvider()
