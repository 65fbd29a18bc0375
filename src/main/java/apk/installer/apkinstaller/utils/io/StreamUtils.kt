package apk.installer.apkinstaller.utils.io

import java.io.File
import java.io.IOException
import java.io.InputStream

object StreamUtils {

    /** Copies input into file, creating parent dirs; both streams are closed. */
    @Throws(IOException::class)
    fun writeToFile(file: File, input: InputStream) {
        // use wraps the whole body, so the input is closed even when the file cannot be opened.
        input.use { inp ->
            file.parentFile?.let { if (!it.exists()) it.mkdirs() }
            file.outputStream().use { out -> inp.copyTo(out) }
        }
    }
}
