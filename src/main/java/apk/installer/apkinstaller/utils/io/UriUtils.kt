/*
 * Turns Files into Uris that can be handed to other apps, and resolves Uris back to filesystem
 * paths. Resolution tries PathResolver.getPath first and parses the document id only when that
 * result is empty.
 */
package apk.installer.apkinstaller.utils.io

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.text.TextUtils

import androidx.core.content.FileProvider

import java.io.File

object UriUtils {

    private val fileProviderAuthority by lazy {
        "apk.installer.apkinstaller.fileprovider"
    }

    fun toUri(mContext: Context, file: File) = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        Uri.fromFile(file)
    } else {
        FileProvider.getUriForFile(mContext, fileProviderAuthority, file)
    }

    fun getRealPath(context: Context, uri: Uri): String {
        var realPath = PathResolver.getPath(context, uri)
        if (TextUtils.isEmpty(realPath)) {
            try {
                // Rebuild the path from the document id, starting at the "storage" segment
                val documentId = DocumentsContract.getDocumentId(uri)
                if (!TextUtils.isEmpty(documentId)) {
                    val builder = Uri.Builder()
                    var isWantPath = false
                    // Segments before the first "storage" are dropped and the rest are kept, so an
                    // id parsing to segments x, storage, emulated, 0, a.apk becomes
                    // /storage/emulated/0/a.apk.
                    Uri.parse(documentId).pathSegments.forEach {
                        if (!isWantPath) {
                            isWantPath = TextUtils.equals(it, "storage")
                        }
                        if (isWantPath) {
                            builder.appendPath(it)
                        }
                    }
                    realPath = builder.build().path
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A failed resolution, including an exception from getDocumentId, ends in an empty string
        // rather than null.
        return realPath ?: ""
    }

}
