/*
 * Fetches an image through ImageLoader's downloadFile extension and copies the fetched file's
 * bytes into a file chosen by the caller.
 */
package apk.installer.image

import android.content.Context

import androidx.annotation.WorkerThread

import app.image.ImageLoader
import app.image.ImageLoader.downloadFile

import apk.installer.apkinstaller.utils.io.StreamUtils
import apk.installer.apkinstaller.utils.io.FileUtils

import java.io.File

/**
 * Copies an image file obtained through [ImageLoader] into a local file.
 */
object ImageCacheLoader {

    /**
     * This blocks on I/O, so call it off the main thread; if the fetched file does not exist,
     * imageFile is left unchanged.
     */
    @WorkerThread
    fun cacheImage(mContext: Context, imageUrl: Any, imageFile: File) {
        val file = mContext.downloadFile(imageUrl)
        if (!FileUtils.fileExists(file)) return
        StreamUtils.writeToFile(imageFile, file.inputStream())
    }
}
