/*
 * Provides static helpers that copy, delete, list and measure files and directory trees on local
 * storage. Copying, deleting, listing and sizing walk directories depth-first by recursion. Null
 * or missing inputs return early instead of throwing. Bytes are copied by opening a
 * FileInputStream and passing it to StreamUtils.writeToFile. Exceptions from that step are printed
 * and swallowed, so the caller gets no failure signal.
 */
package apk.installer.apkinstaller.utils.io

import android.os.Environment
import android.text.TextUtils

import androidx.annotation.WorkerThread

import java.io.File
import java.io.FileFilter
import java.io.FileInputStream

object FileUtils {
    @WorkerThread
    fun copyRecursively(newFileDir: File, oldFile: File) {
        // Returns silently if the source is missing or the target directory cannot be created.
        if (!fileExists(oldFile)) return
        ensureDir(newFileDir)
        if (!fileExists(newFileDir)) return
        if (oldFile.isDirectory) {
            // A directory is recreated under the target with its own name, so copying /a/b into /c
            // gives /c/b holding b's contents.
            val newDirFile = File(newFileDir, oldFile.name)
            ensureDir(newDirFile)
            oldFile.listFiles()?.forEach {
                copyRecursively(newDirFile, it)
            }
        } else if (oldFile.isFile) {
            try {
                val newFile = File(newFileDir, oldFile.name)
                val oldIs = FileInputStream(oldFile)
                StreamUtils.writeToFile(newFile, oldIs)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun ensureDir(file: File?): File? {
        if (file == null) return null
        if (!fileExists(file)) {
            file.mkdirs()
        }
        // Returns null instead of the file when mkdirs did not produce it, so callers can detect
        // the failure.
        return if (!fileExists(file)) null else file
    }

    fun deleteRecursively(file: File?) {
        if (file == null || !fileExists(file)) return
        when {
            file.isFile -> {
                file.delete()
            }
            file.isDirectory -> {
                file.listFiles()?.forEach {
                    deleteRecursively(it)
                }
                // The children are removed first because delete() only removes an empty directory.
                file.delete()
            }
        }
    }

    @WorkerThread
    fun listFilesRecursive(file: File?, filter: FileFilter? = null): ArrayList<File> {
        val files = arrayListOf<File>()
        file ?: return files
        when {
            file.isFile -> {
                if (filter != null) {
                    if (filter.accept(file)) {
                        files.add(file)
                    }
                } else {
                    files.add(file)
                }
            }
            file.isDirectory -> {
                file.listFiles()?.forEach {
                    files.addAll(listFilesRecursive(it, filter))
                }
            }
        }
        return files
    }

    fun getSize(file: File?): Long {
        var size = 0L
        if (file == null || !fileExists(file)) return size
        when {
            file.isFile -> {
                size += file.length()
            }
            file.isDirectory -> {
                // listFilesRecursive returns only the files of the whole tree, so each getSize
                // call here just adds one file's length.
                listFilesRecursive(file).forEach {
                    size += getSize(it)
                }
            }
        }
        return size
    }

    /**
     * A null or empty path gives 0 without touching the filesystem.
     */
    fun getPathSize(path: String?) = if (!TextUtils.isEmpty(path)) {
        getSize(File(path))
    } else {
        0L
    }

    fun getExternalDir(): File? {
        return if (isExternalStorageMounted()) Environment.getExternalStorageDirectory() else null
    }

    @WorkerThread
    fun copyFile(newFile: File, oldFile: File): Unit {
        if (!fileExists(oldFile)) return
        // Creates the destination's parent directories and copies nothing if they still don't
        // exist. A directory source is ignored.
        ensureDir(newFile.parentFile)
        if (!fileExists(newFile.parentFile)) return
        if (oldFile.isFile) {
            try {
                val oldIs = FileInputStream(oldFile)
                StreamUtils.writeToFile(newFile, oldIs)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun deletePath(path: String?) {
        if (path != null) deleteRecursively(File(path))
    }

    fun fileExists(file: File?) = file != null && file.exists()

    /**
     * The !! cannot fail because isEmpty has already ruled out null.
     */
    fun pathExists(path: String?) = !TextUtils.isEmpty(path) && fileExists(File(path!!))

    fun isExternalStorageMounted() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

}
