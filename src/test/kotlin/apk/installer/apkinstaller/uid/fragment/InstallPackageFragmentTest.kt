/*
 * Tests the package list in InstallPackageFragment and the separate install paths for apk, apks
 * and xapk files. setUp builds three fixture packages with Packages and copies them to emulated
 * storage before any test boots, so the fragment finds them on its first load. Helpers find the
 * fragment's RecyclerView, pick a row by its name text, and click that row's install button or an
 * item in its popup menu. The checks then read what the app produced: started intents, package
 * installer sessions, extracted cache folders, the clipboard, dialogs and toasts.
 */
package apk.installer.apkinstaller.uid.fragment

import android.app.AppOpsManager
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apk.installer.apkinstaller.R
import apk.installer.apkinstaller.misc.ScrollStateListener
import apk.installer.apkinstaller.uid.activity.MainActivity
import apk.installer.apkinstaller.uid.base.InstallApksActivity
import apk.installer.apkinstaller.utils.ApkInstaller
import apk.installer.sheet.BottomSheetAlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import fixtures.Packages
import fixtures.shownPopupMenu
import format.SizeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import phone.Phone
import xapk.model.XApkInfo
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InstallPackageFragmentTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh Phone, whose init
     * closes the activities of the previous test.
     */
    private val phone = Phone()
    private val app = phone.app
    private lateinit var dir: File
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        dir = Packages.dir()
        Packages.apk("com.fix.apk", "Apk App").copyTo(File(dir, "a.apk"))
        Packages.apks(File(dir, "b.apks"), "com.fix.apks", "Apks App")
        Packages.xapk(File(dir, "c.xapk"), "com.fix.xapk", "Xapk App", splits = true, obb = true)
        phone.copyToStorage(dir)
    }

    /**
     * Stores the booted activity in main, which the list and row helpers use to reach the
     * fragment.
     */
    private fun boot() = phone.boot().also { main = it }
    /**
     * A getter that is evaluated again on each use, so after a delete or a reload it reads the
     * current view; single() fails unless exactly one InstallPackageFragment is attached.
     */
    private val list get() = main.supportFragmentManager.fragments.filterIsInstance<InstallPackageFragment>().single()
        .requireView().findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * Searches only the rows currently laid out as children, and fails when no row or more than
     * one row shows the label.
     */
    private fun row(label: String) = (0 until list.childCount).map { list.getChildAt(it) }
        .single { it.findViewById<TextView>(R.id.name_tv).text == label }
    private fun install(label: String) = row(label).findViewById<View>(R.id.install_bt).performClick()
    private fun toast(res: Int) = assertEquals(app.getString(res), ShadowToast.getTextOfLatestToast())

    /** Lets time pass until the app starts an activity, without consuming it. */
    private fun started(): Intent {
        // Up to 100 rounds of 100 ms of looper time; the sleep gives background threads time to
        // run. Because it only peeks and never calls Phone.run, the intent stays queued and is not
        // launched.
        repeat(100) {
            shadowOf(app).peekNextStartedActivity()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        throw AssertionError("nothing started")
    }

    /** Row's ⋮, then the popup menu's [item]. */
    private fun menu(label: String, item: Int) {
        // item serves as both the list position and the id of the clicked menu entry.
        row(label).findViewById<View>(R.id.option_rl).performClick()
        phone.run(200)
        val menuList = shownPopupMenu()
        menuList.performItemClick(menuList.getChildAt(item), item, item.toLong())
        phone.run(300)
    }

    @Test
    fun listsApkApksAndXapk() {
        boot()
        val size = { name: String -> SizeFormatter.format(File(phone.storage, name).length()) }
        // Each expected string follows Phone.texts: a row's texts are joined with " | " and
        // buttons appear in brackets. The apk row shows its version, the apks row shows the type
        // APKS, and the xapk row shows both; sizes come from SizeFormatter applied to the real
        // file lengths.
        assertEquals(setOf("row: Apk App | 1.0 | ${size("a.apk")} | [Install] | ⋮", "row: Apks App | APKS | ${size("b.apks")} | [Install] | ⋮",
            "row: Xapk App | XAPK | 1.0 | ${size("c.xapk")} | [Install] | ⋮"), phone.texts(list, "").lines().filter { it.isNotEmpty() }.toSet())
    }

    @Test
    fun installApkStartsPackageInstallerWithContentUri() {
        boot()
        install("Apk App")
        // A plain apk is installed with a VIEW intent on a FileProvider content uri; reading that
        // uri must return the same bytes as the stored file.
        val intent = started()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("apk.installer.apkinstaller.fileprovider", intent.data!!.authority)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0 && intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(app.contentResolver.openInputStream(intent.data!!)!!.readBytes().contentEquals(File(phone.storage, "a.apk").readBytes()))
    }

    @Test
    fun installApksCommitsSessionAndToastsResult() {
        boot()
        install("Apks App")
        // An apks file goes through InstallApksActivity, which extracts the splits into
        // cacheDir/apks named after the file without its extension, b here, and opens one
        // installer session.
        phone.run(2000)
        val activity = phone.top as InstallApksActivity
        val installer = activity.packageManager.packageInstaller
        val session = installer.allSessions.single()
        assertEquals("com.fix.apks", session.appPackageName)
        assertEquals(listOf("base.apk", "split_config.en.apk"), File(app.cacheDir, "apks/b").list()!!.sorted())
        // With FLAG_NO_CREATE, getActivity returns only a PendingIntent that already matches the
        // one the app created, and null otherwise. Sending it with STATUS_SUCCESS stands in for
        // the installer reporting back to InstallApksActivity.
        PendingIntent.getActivity(app, 0, Intent(app, InstallApksActivity::class.java).setAction("apk.installer.apkinstaller.action.INSTALL_RESULT"),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE).send(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        phone.run(500)
        toast(R.string.install_success)
        assertTrue(phone.top.isFinishing)
    }

    @Test
    fun installXapkCopiesObbThenInstallsSplits() {
        boot()
        install("Xapk App")
        phone.run(2000)
        // The OBB is copied to Android/obb/<package> in storage before the installer session
        // starts.
        assertEquals("obb data of com.fix.xapk", File(phone.storage, "Android/obb/com.fix.xapk/main.1.com.fix.xapk.obb").readText())
        val activity = phone.top as InstallApksActivity
        assertEquals("com.fix.xapk", activity.packageManager.packageInstaller.allSessions.single().appPackageName)
        // The xapk splits are extracted into cacheDir/xapk under the package name.
        assertEquals(listOf("com.fix.xapk.apk", "config.en.apk"), File(app.cacheDir, "xapk/com.fix.xapk").list()!!.sorted())
    }

    @Test
    fun deleteFromMenuRemovesFileAndRow() {
        boot()
        // Menu position 0 deletes the package; position 1 opens its details. After the delete, two
        // of the three rows remain.
        menu("Apks App", 0)
        assertFalse(File(phone.storage, "b.apks").exists())
        assertFalse(phone.texts(list, "").contains("Apks App"))
        assertEquals(2, list.childCount)
    }

    @Test
    fun detailsDialogCopiesInfo() {
        boot()
        menu("Apk App", 1)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(phone.texts(dialog.window!!.decorView, "").contains("Apk App"))
        // The neutral button copies version, package and path to the clipboard and then shows a
        // toast.
        dialog.getActionButton(WhichButton.NEUTRAL).performClick()
        val copied = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.contains("Version: 1.0(1)") && copied.contains("Package: com.fix.apk") && copied.contains(File(phone.storage, "a.apk").path))
        toast(R.string.copy_successfully)
    }

    @Test
    fun openedXapkShowsDialogAndInstalls() {
        boot()
        // open delivers a new VIEW intent to the running MainActivity. An xapk that holds a single
        // apk shows a dialog, and its positive button extracts that apk and passes it to the
        // package installer.
        phone.open(Packages.xapk(File(dir, "single.xapk"), "com.fix.single", "Single App"))
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(phone.texts(dialog.window!!.decorView, "").contains("Single App"))
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        val intent = started()
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.data.toString(), intent.data!!.path!!.endsWith("xapk/com.fix.single/com.fix.single.apk"))
    }

    @Test
    fun storageAccessAskedThenListLoads() {
        // With the all-files access op set to MODE_ERRORED before boot, the app has no storage
        // access, so the list stays empty and the bottom sheet asks for it.
        app.getSystemService(AppOpsManager::class.java).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        boot()
        assertEquals(0, list.childCount)
        val sheet = main.supportFragmentManager.fragments.filterIsInstance<BottomSheetAlertDialog>().single()
        assertEquals(app.getString(R.string.storage_access_message), sheet.binding.descriptionView.text)
        sheet.binding.confirmButton.performClick()
        // The intent is peeked before phone.run, so it is still queued; run then lets Phone grant
        // the access and resume the activity, after which all three rows load.
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", shadowOf(app).peekNextStartedActivity().action)
        phone.run(1000)
        assertEquals(3, list.childCount)
    }

    @Test
    fun rowIconsLoadThroughGlideModule() {
        boot()
        phone.run(2000)
        for (label in listOf("Apk App", "Xapk App")) {
            // Only the Apk and Xapk rows are checked for a loaded bitmap icon.
            assertTrue(label, row(label).findViewById<ImageView>(R.id.icon_iv).drawable is BitmapDrawable)
        }
        // Loading pauses while the list scrolls and resumes once it is idle.
        ScrollStateListener().onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING)
        assertTrue(Glide.with(list.context).isPaused)
        ScrollStateListener().onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE)
        assertFalse(Glide.with(list.context).isPaused)
    }

    @Test
    fun xapkErrorsToast() {
        boot()
        // Installs com.fix.old at version code 5, so the fixture xapk with code 2 counts as a
        // lower version.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.fix.old"; versionCode = 5; applicationInfo = ApplicationInfo().apply { packageName = "com.fix.old" }
        })
        // Each fixture is built to trigger one failure, and each maps to its expected toast: a
        // minSdk of 99 above the running SDK, a version code below the installed one, obb = true
        // with obbInZip = false, and no apks inside.
        mapOf(Packages.xapk(File(dir, "sdk.xapk"), "com.fix.sdk", "Sdk", minSdk = 99) to R.string.part_xapk_sdk_lower_version_error,
            Packages.xapk(File(dir, "old.xapk"), "com.fix.old", "Old", code = 2) to R.string.xapk_lower_version_error,
            Packages.xapk(File(dir, "obb.xapk"), "com.fix.obb", "Obb", obb = true, obbInZip = false) to R.string.install_obb_failed,
            Packages.xapk(File(dir, "none.xapk"), "com.fix.none", "None", apks = false) to R.string.install_failed
        ).forEach { (file, res) ->
            ApkInstaller.installXApk(main, XApkInfo().apply { path = file.path; label = file.name })
            phone.run(1000)
            toast(res)
        }
        assertTrue(shadowOf(app).peekNextStartedActivity() == null)
    }

    @Test
    fun corruptFilesOpenedToastError() {
        boot()
        mapOf("bad.apks" to R.string.apks_file_error, "bad.xapk" to R.string.xapk_file_error).forEach { (name, res) ->
            phone.open(File(dir, name).apply { writeText("not a zip") })
            toast(res)
        }
    }
}
