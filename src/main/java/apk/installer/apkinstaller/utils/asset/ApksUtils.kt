package apk.installer.apkinstaller.utils.asset

import android.content.Context
import apk.installer.apkinstaller.utils.io.FileUtils
import apk.installer.filter.ApkFileFilter
import apks.ApksInfo
import apks.ApksInfoProvider
import java.io.File
import java.util.zip.ZipFile
import kotlin.concurrent.thread

/**
 * Unzips an .apks archive into the cache dir so its split apks can be installed together.
 */
object ApksUtils {

    /**
     * Every callback runs on the main thread.
     */
    interface ApksInstallCallback {
        fun onStart()
        fun onProgress(totalSize: Long, bytesCurrent: Long, percent: Int)
        fun onError(outputDir: File)
        fun onSuccess(apksFile: ArrayList<File>, apksInfoProvider: ApksInfoProvider?, outputDir: File)
    }

    /**
     * Extracts to cacheDir/apks/<archive name>, emptied first; the provider reads base.apk and is
     * null when the archive has none.
     */
    fun processApks(context: Context, apksInfo: ApksInfo, callback: ApksInstallCallback) {
        callback.onStart()
        val apksFile = File(apksInfo.path)
        // For Game.apks this is cacheDir/apks/Game.
        val outputDir = File(context.cacheDir, "apks" + File.separator + apksFile.nameWithoutExtension)
        thread {
            try {
                // Emptied first so leftovers of an earlier extraction are not listed as splits.
                FileUtils.deleteRecursively(outputDir)
                ZipFile(apksFile).use { zip ->
                    val jobs = zip.entries().toList().filter { !it.isDirectory }
                        .map { it to File(outputDir, it.name) }
                    // Entries keep their zip paths under outputDir. extract reports on this
                    // worker, so progress is posted to main.
                    ZipExtractor.extract(zip, jobs) { total, done, percent ->
                        ZipExtractor.postMain { callback.onProgress(total, done, percent) }
                    }
                }
                // The result comes from the extracted files as ApkFileFilter sees them, not from
                // the zip index.
                val apkFiles = FileUtils.listFilesRecursive(outputDir, ApkFileFilter())
                // Only a file named exactly base.apk counts, at any depth.
                val provider = apkFiles.firstOrNull { it.name == "base.apk" }?.let { ApksInfoProvider(it) }
                ZipExtractor.postMain { callback.onSuccess(apkFiles, provider, outputDir) }
            } catch (e: Exception) {
                // outputDir may hold partial output by now.
                ZipExtractor.postMain { callback.onError(outputDir) }
            }
        }
    }
}
