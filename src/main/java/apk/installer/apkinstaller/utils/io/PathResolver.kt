/*
 * Turns a Uri into a filesystem path, or null. A file Uri gives its path directly. A content Uri
 * from the external storage documents provider is mapped by hand from its document id. Any other
 * content Uri is looked up in the MediaStore data column. Any other scheme gives null.
 */
package apk.installer.apkinstaller.utils.io

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

object PathResolver {

    private const val EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents"

    /** File path behind a file or content Uri, or null when it cannot be resolved. */
    fun getPath(context: Context, uri: Uri): String? {
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> {
                if (isExternalStorageDocument(context, uri)) {
                    // Document id looks like "primary:dir/file.xapk"
                    val split = DocumentsContract.getDocumentId(uri).split(":", limit = 2)
                    // With limit = 2, colons after the first one stay in the path. For example,
                    // "primary:dir/file.xapk" maps to the external storage directory plus
                    // "/dir/file.xapk". An id on another volume, such as "1234-5678:file.xapk",
                    // gives null.
                    if (split.size == 2 && split[0].equals("primary", true)) {
                        Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    } else {
                        null
                    }
                } else {
                    queryDataColumn(context, uri)
                }
            }
            else -> null
        }
    }

    private fun isExternalStorageDocument(context: Context, uri: Uri): Boolean =
            DocumentsContract.isDocumentUri(context, uri) &&
                    EXTERNAL_STORAGE_AUTHORITY == uri.authority

    /** The MediaStore "_data" column, null on failure or when absent. */
    @Suppress("DEPRECATION")
    private fun queryDataColumn(context: Context, uri: Uri): String? {
        val column = MediaStore.MediaColumns.DATA
        return try {
            // The cursor is closed by use. A null cursor, a missing column or an empty result
            // gives null, and any exception thrown by the provider is also turned into null.
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(column)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
