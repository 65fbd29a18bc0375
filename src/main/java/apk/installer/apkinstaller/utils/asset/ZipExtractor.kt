/*
 * Reads and extracts zip entries and posts work to the main thread. entry and readText throw
 * FileNotFoundException for a missing entry name. extract copies a list of entries to files with
 * one shared buffer and reports byte progress across all of them together.
 */
package apk.installer.apkinstaller.utils.asset

import android.os.Handler
import android.os.Looper
import format.SizeFormatter
import java.io.File
import java.io.FileNotFoundException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * Zip-entry helpers shared by ApkAssetReader, ApksUtils and XApkInstallUtils.
 */
internal object ZipExtractor {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun postMain(action: () -> Unit) {
        // The handler sits on the main looper, so actions posted from worker threads run on the UI
        // thread in the order they were posted.
        mainHandler.post(action)
    }

    fun entry(zip: ZipFile, name: String): ZipEntry = zip.getEntry(name) ?: throw FileNotFoundException(name)

    fun readText(zip: ZipFile, name: String): String =
        zip.getInputStream(entry(zip, name)).bufferedReader().use { it.readText() }

    /**
     * Copies each entry to its file. [progress] gets (totalSize, bytesDone, percent) on the calling
     * thread whenever the percent changes.
     */
    fun extract(zip: ZipFile, jobs: List<Pair<ZipEntry, File>>, progress: (Long, Long, Int) -> Unit = { _, _, _ -> }) {
        // Progress covers the sum of all the entries' declared sizes, so the percent runs across
        // the whole job list rather than restarting for each file.
        val total = jobs.sumOf { it.first.size }
        var done = 0L
        // Starting at -1 makes the first chunk always report, whatever percent it gives.
        var lastPercent = -1
        val buffer = ByteArray(64 * 1024)
        for ((entry, file) in jobs) {
            // Parent folders are created first, since entry names and target paths can contain
            // subfolders.
            file.parentFile?.mkdirs()
            zip.getInputStream(entry).use { input ->
                file.outputStream().use { output ->
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        done += count
                        val percent = SizeFormatter.progressPercent(total, done)
                        // progress is called only when the percent changes, so many small reads
                        // produce only a few calls and a few posts to the main thread.
                        if (percent != lastPercent) {
                            lastPercent = percent
                            progress(total, done, percent)
                        }
                    }
                }
            }
        }
    }
}
