/*
 * Robolectric tests of small helpers: file filters, size and date formatting, Uri-to-path
 * resolution, integer parsing, range-checked random helpers, suppressed exceptions, recursive file
 * operations, the event bus and the confirm dialog. Files are written under a TemporaryFolder
 * rule, and the dialog test boots the main activity through Phone.
 */
package apk.installer.apkinstaller

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import apk.installer.apkinstaller.utils.StringUtils
import apk.installer.apkinstaller.utils.io.FileUtils
import apk.installer.apkinstaller.utils.io.PathResolver
import apk.installer.apkinstaller.utils.io.UriUtils
import apk.installer.apkinstaller.utils.showConfirmDialog
import apk.installer.filter.ApkFileFilter
import apk.installer.filter.PackageFileFilter
import app.core.EventBusHelper
import app.errors.SuppressionHelper
import app.random.*
import app.random.threadlocal.PlatformRandom
import format.DateFormatter
import format.SizeFormatter
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import phone.Phone
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Creates the parent folders first; each file's size equals its text length.
     */
    private fun file(path: String, text: String = "x") = File(tmp.root, path).apply { parentFile!!.mkdirs(); writeText(text) }

    @Test
    fun packageFilterTakesApkXapkApksAnyCaseApkFilterOnlyApk() {
        val names = listOf("a.apk", "B.XAPK", "c.Apks", "d.zip", "e.apk.txt")
        // Adds a name that was never written and a null; both must be rejected.
        val files = names.map { file(it) } + File(tmp.root, "missing.apk") + null
        // Case is ignored and only the last extension counts, so "e.apk.txt" and "d.zip" fail.
        assertEquals(listOf(true, true, true, false, false, false, false), files.map { PackageFileFilter().accept(it) })
        assertEquals(listOf(true, false, false, false, false, false, false), files.map { ApkFileFilter().accept(it) })
        assertTrue(ApkFileFilter().accept(file("F.APK")))
    }

    @Test
    fun sizeFormatterUnitsAndPercent() {
        // -5 is raised to 0 B, 1023 stays in bytes, and 1536/1024 gives 1.5 KB. 9·2^30/4 gives
        // 2.25 GB, and 2^41 stays 2048 GB because GB is the largest unit.
        assertEquals(listOf("0 B", "1023 B", "1 KB", "1.5 KB", "1 MB", "1 GB", "2.25 GB", "2048 GB"),
            listOf(-5L, 1023, 1024, 1536, 1L shl 20, 1L shl 30, (9L shl 30) / 4, 1L shl 41).map { SizeFormatter.format(it) })
        // Each pair is (total, done). A total of 0 or -1 gives 0, and 50 of 200 gives 25. 150 of
        // 100 is capped at 100, and -5 of 100 is raised to 0.
        assertEquals(listOf(0, 0, 25, 100, 0), listOf(0L to 5L, -1L to 5L, 200L to 50L, 100L to 150L, 100L to -5L)
            .map { (total, done) -> SizeFormatter.progressPercent(total, done) })
    }

    @Test
    fun dateFormatterRoundTripsToTheMinute() {
        val time = 1_700_000_123_456L
        assertEquals(time, DateFormatter.toDate(time).time)
        val text = DateFormatter.format(DateFormatter.toDate(time))
        assertTrue(text, text.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        // Parsing the text back drops seconds and milliseconds, so the result equals the time cut
        // down to a whole multiple of 60 000 ms.
        assertEquals(time - time % 60_000, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(text)!!.time)
    }

    @Test
    fun pathsFromFileDocumentAndMediaUris() {
        assertEquals("/sdcard/x.apk", PathResolver.getPath(context, Uri.fromFile(File("/sdcard/x.apk"))))
        val authority = "com.android.externalstorage.documents"
        val provider = ComponentName("com.android.externalstorage", "ExternalStorageProvider")
        // Registers a provider for that authority with the documents interface filter, so the Uris
        // built below are recognised as document Uris.
        shadowOf(context.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            this.authority = authority; packageName = provider.packageName; name = provider.className })
        shadowOf(context.packageManager).addIntentFilterForProvider(provider, IntentFilter(DocumentsContract.PROVIDER_INTERFACE))
        val primary = DocumentsContract.buildDocumentUri(authority, "primary:dir/file.xapk")
        assertEquals("${Environment.getExternalStorageDirectory()}/dir/file.xapk", UriUtils.getRealPath(context, primary))
        // A volume other than primary cannot be mapped and gives null.
        assertNull(PathResolver.getPath(context, DocumentsContract.buildDocumentUri(authority, "1234-5678:file.xapk")))

        // The fake media provider answers any query with one row holding a path in the requested
        // column.
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(p).apply { addRow(arrayOf("/storage/emulated/0/a.apks")) }
            override fun getType(uri: Uri) = null
            override fun insert(uri: Uri, values: ContentValues?) = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        assertEquals("/storage/emulated/0/a.apks", PathResolver.getPath(context, MediaStore.Files.getContentUri("external", 7)))
        // No resolver path: the document id is kept from its "storage" segment on, else empty.
        val downloads = "com.android.providers.downloads.documents"
        assertEquals("/storage/emulated/0/Download/x.apk",
            UriUtils.getRealPath(context, DocumentsContract.buildDocumentUri(downloads, "raw:/data/storage/emulated/0/Download/x.apk")))
        assertEquals("", UriUtils.getRealPath(context, DocumentsContract.buildDocumentUri(downloads, "msf:42")))
        assertEquals("", UriUtils.getRealPath(context, Uri.parse("https://host/a.apk")))
    }

    @Test
    fun parseIntOrNullTakesOnlyIntegers() {
        // "2147483648" is one past Int.MAX_VALUE, so it overflows and gives null, just like a
        // non-digit string.
        assertEquals(listOf(42, -7, null, null, null), listOf("42", "-7", "4x", "2147483648", "").map { StringUtils.parseIntOrNull(it) })
    }

    @Test
    fun randomRangeChecksAndBits() {
        // Ranges are half-open [from, until). Equal bounds, reversed bounds and NaN all throw
        // IllegalArgumentException.
        checkRangeInt(1, 2); checkRangeLong(-1, 0); checkRangeDouble(0.0, 0.1)
        val empty = assertThrows(IllegalArgumentException::class.java) { checkRangeInt(3, 3) }
        assertEquals("Random range is empty: [3, 3).", empty.message)
        assertThrows(IllegalArgumentException::class.java) { checkRangeLong(5, 4) }
        assertThrows(IllegalArgumentException::class.java) { checkRangeDouble(1.0, 1.0) }
        assertThrows(IllegalArgumentException::class.java) { checkRangeDouble(Double.NaN, 1.0) }
        // The top 4 bits of 0xF0000000 are 0xF, and taking 0 bits gives 0. Taking all 32 bits
        // returns the value unchanged.
        assertEquals(listOf(0xF, 0, -1, 1), listOf(0xF0000000.toInt() takeUpperBits 4, -1 takeUpperBits 0, -1 takeUpperBits 32, 1 takeUpperBits 32))
        // The result is the index of the highest set bit: 1023 gives 9, 1024 gives 10, and
        // Int.MAX_VALUE gives 30.
        assertEquals(listOf(0, 9, 10, 30), listOf(1, 1023, 1024, Int.MAX_VALUE).map { floorLog2(it) })
    }

    @Test
    fun javaBackedRandomsStayInRange() {
        // Each of the three implementations is sampled 200 times. Upper bounds are exclusive, so
        // nextInt(5, 10) stays within 5..9 and nextBits(3) within 0..7.
        for (random in listOf(ThreadLocalJavaRandom(), PlatformRandom(), SuppressionHelper().createRandom())) repeat(200) {
            assertTrue(random.nextInt(5, 10) in 5..9)
            assertTrue(random.nextLong(-3, 3) in -3L..2L)
            assertTrue(random.nextDouble(0.5).let { it >= 0 && it < 0.5 })
            assertTrue(random.nextBits(3) in 0..7)
            val bytes = ByteArray(8)
            // nextBytes must return the very array it was given.
            assertSame(bytes, random.nextBytes(bytes))
        }
        assertThrows(IllegalArgumentException::class.java) { PlatformRandom().nextLong(5, 5) }
        assertThrows(IllegalArgumentException::class.java) { ThreadLocalJavaRandom().nextInt(2, 1) }
    }

    @Test
    fun suppressionHelperAttachesSuppressed() {
        val cause = IllegalStateException("main")
        val other = RuntimeException("cleanup")
        SuppressionHelper().addSuppressed(cause, other)
        assertArrayEquals(arrayOf<Throwable>(other), cause.suppressed)
    }

    @Test
    fun fileUtilsCopySizeAndDeleteTrees() {
        val src = file("src/a.txt", "abc").parentFile!!
        file("src/sub/b.txt", "hello")
        val dest = File(tmp.root, "out")
        // The destination comes first. Copying the src folder into out gives out/src/..., so the
        // folder name is kept.
        FileUtils.copyRecursively(dest, src)
        assertEquals("hello", File(dest, "src/sub/b.txt").readText())
        // 3 bytes of "abc" plus 5 bytes of "hello" give 8.
        assertEquals(8, FileUtils.getSize(dest))
        // copyFile also takes the target first and creates missing parent folders. If the source
        // is missing, no target is written.
        FileUtils.copyFile(File(dest, "deep/x/c.txt"), File(src, "a.txt"))
        FileUtils.copyFile(File(dest, "none.txt"), File(src, "missing.txt"))
        assertEquals("abc", File(dest, "deep/x/c.txt").readText())
        assertFalse(File(dest, "none.txt").exists())
        FileUtils.deleteRecursively(dest)
        assertFalse(dest.exists())
        // A deleted folder measures 0, while the source tree keeps its 8 bytes.
        assertEquals(0, FileUtils.getSize(dest))
        assertEquals(8, FileUtils.getSize(src))
    }

    class Listener {
        val got = mutableListOf<String>()
        /**
         * EventBus calls this for each posted String while the listener is registered.
         */
        @Subscribe
        fun on(event: String) { got += event }
    }

    @Test
    fun eventBusDeliversUntilUnregistered() {
        val listener = Listener()
        EventBusHelper.register(listener)
        EventBusHelper.post("one")
        EventBusHelper.unregister(listener)
        EventBusHelper.post("two")
        // Only the event posted before unregister arrives.
        assertEquals(listOf("one"), listener.got)
    }

    @Test
    fun confirmDialogShowsTextsAndRunsTheChosenCallback() {
        val phone = Phone()
        val main = phone.boot()
        val ran = mutableListOf<String>()
        // Shows the dialog twice, tapping confirm and then cancel, so each callback runs once and
        // in that order.
        for (button in listOf(R.id.confirm_button, R.id.negative_button)) {
            main.showConfirmDialog("Title", "Description", { ran += "confirm" }, { ran += "cancel" })
            phone.run(300)
            val dialog = ShadowDialog.getLatestDialog()
            // Shows title, description and both buttons in layout order; each tap must also close
            // the dialog.
            assertEquals("Title\nDescription\n[Cancel]\n[Okay]\n", phone.texts(dialog.window!!.decorView, ""))
            phone.tap(dialog.findViewById(button))
            assertFalse(dialog.isShowing)
        }
        assertEquals(listOf("confirm", "cancel"), ran)
    }
}
