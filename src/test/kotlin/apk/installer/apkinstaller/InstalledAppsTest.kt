/*
 * Robolectric tests of the installed-apps list. Each test installs a fake package through the
 * shadow package manager and sends the broadcast the system would send. It then uses the row's
 * buttons and ⋮ menu and checks the resulting intents, dialog, clipboard, toast and cached copies.
 * Every fake apk file holds its own name as text, so sizes and copied contents are predictable.
 * started() drains the recorded activity starts, so each check sees only what the test caused.
 */
package apk.installer.apkinstaller

import android.Manifest
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import fixtures.shownPopupMenu
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import apk.installer.apkinstaller.uid.activity.MainActivity
import apk.installer.apkinstaller.uid.base.InstallApksActivity
import apk.installer.apkinstaller.uid.fragment.AppInstalledFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import appinfo.AppInfo
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.karumi.dexter.DexterActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import phone.Phone
import xapk.ApksBean
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InstalledAppsTest {
    private val phone = Phone()
    private val app = phone.app
    private lateinit var main: MainActivity

    @Before
    fun boot() {
        // Page 1 is expected to host the AppInstalledFragment that list() finds. The started()
        // call clears the starts made during boot.
        main = phone.boot()
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        phone.run(300)
        started()
    }

    private fun list() = main.supportFragmentManager.fragments.filterIsInstance<AppInstalledFragment>().single()
        .requireView().findViewById<RecyclerView>(R.id.recycler_view)

    /** The shown row of [pkg], scrolled to; null when the list lacks it (the list outlives each test's app). */
    @Suppress("UNCHECKED_CAST")
    private fun row(pkg: String): View? {
        // Searches the adapter's data, not the rows on screen, because a far row has no view
        // holder until it is scrolled to.
        val i = (list().adapter as BaseQuickAdapter<AppInfo, *>).data.indexOfFirst { it.packageName() == pkg }
        if (i < 0) return null
        list().scrollToPosition(i)
        phone.run(100)
        return list().findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Every intent started since the last call, also those the phone consumed. */
    private fun started() = generateSequence { shadowOf(main).nextStartedActivityForResult?.intent }.toList()

    /**
     * The file's size in bytes equals the name's length; for example, "com.demo.menu.apk" is 17 B.
     */
    private fun file(name: String) = File(app.filesDir, name).apply { writeText(name) }

    /** Installs [pkg] (label = package name) with [splits] and tells the app, as the system does. */
    private fun install(pkg: String, vararg splits: String) {
        val base = file("$pkg.apk").path
        // The label equals the package name and versionName is "1.2", which the row assertions
        // rely on; versionCode stays 0.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg; versionName = "1.2"
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg; sourceDir = base; publicSourceDir = base; nonLocalizedLabel = pkg
                if (splits.isNotEmpty()) splitSourceDirs = splits.map { file(it).path }.toTypedArray()
                splitPublicSourceDirs = splitSourceDirs
            }
        })
        // Sends the notice of a new package; the run afterwards lets the list react before any row
        // is read.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        phone.run(1000)
    }

    /** Opens the row's ⋮ menu and returns the shown popup's list. */
    private fun menu(pkg: String): ListView {
        phone.tap(row(pkg)!!.findViewById(R.id.option_rl))
        return shownPopupMenu()
    }

    /**
     * Collects the menu items' ids in the order they are shown.
     */
    private fun ListView.ids() = (0 until adapter.count).map { (adapter.getItem(it) as MenuItem).itemId }

    /**
     * Clicks the item with the given id by its position, and fails the test if the menu lacks it.
     */
    private fun ListView.pick(id: Int) = ids().indexOf(id).let { assertTrue(it >= 0); performItemClick(null, it, adapter.getItemId(it)) }

    @Test
    fun listFollowsPackageAddedAndRemoved() {
        val pkg = "com.demo.listed"
        assertNull(row(pkg))
        install(pkg)
        // The row shows label, version, the size 19 B (the length of "com.demo.listed.apk"), the
        // uninstall button and the ⋮ icon.
        assertEquals("$pkg\n1.2\n19 B\n[Uninstall]\n⋮\n", phone.texts(row(pkg)!!, ""))
        shadowOf(app.packageManager).deletePackage(pkg)
        // Removal is announced the same way, and the row must be gone once the looper has run.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$pkg")))
        phone.run(500)
        assertNull(row(pkg))
    }

    @Test
    fun uninstallAsksDeletePermissionThroughDexterThenStartsDelete() {
        val pkg = "com.demo.removed"
        install(pkg)
        phone.tap(row(pkg)!!.findViewById(R.id.un_installed_bt))
        // The test expects both the Dexter permission screen and an ACTION_DELETE with a package:
        // Uri among the starts the tap caused.
        val intents = started()
        assertTrue(intents.any { it.component?.className == DexterActivity::class.java.name })
        val delete = intents.single { it.action == Intent.ACTION_DELETE }
        assertEquals("package:$pkg", delete.dataString)
    }

    @Test
    fun uninstallDeniedStartsNothing() {
        val pkg = "com.demo.kept"
        install(pkg)
        // After the click and the idle looper, the Dexter intent is queued. The test then builds
        // that activity itself so it can answer the prompt.
        row(pkg)!!.findViewById<View>(R.id.un_installed_bt).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val asked = shadowOf(dexter).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.REQUEST_DELETE_PACKAGES), asked.requestedPermissions)
        // Answers the request as denied; after the looper runs, no ACTION_DELETE may have been
        // started.
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(started().none { it.action == Intent.ACTION_DELETE })
    }

    @Test
    fun menuOpensTheAppShowsAndCopiesInfoAndOpensSettings() {
        val pkg = "com.demo.menu"
        install(pkg)
        val launcher = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        // Gives the package a launcher activity so that item 0 has something to start.
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // A single-apk app offers no bundle install.
        assertEquals(listOf(0, 1, 2, 3), menu(pkg).ids())
        // Item 0 launches that activity in a new task.
        menu(pkg).pick(0)
        val open = shadowOf(app).nextStartedActivity
        assertEquals(launcher, open.component)
        assertTrue(open.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        menu(pkg).pick(1)
        // Item 1 shows an info dialog whose text starts with the label and includes the base apk
        // path. Its neutral button copies the info.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val text = phone.texts(dialog.window!!.decorView, "")
        assertTrue(text, text.startsWith("$pkg\n") && text.contains(pkg) && text.contains(File(app.filesDir, "$pkg.apk").path))
        dialog.getActionButton(WhichButton.NEUTRAL).performClick()
        val copied = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The copied text holds "1.2(0)" (versionCode stayed 0), the package name and 17 B, and a
        // toast confirms the copy.
        assertTrue(copied, copied.contains("1.2(0)") && copied.contains(pkg) && copied.contains("17 B"))
        assertEquals(app.getString(R.string.copy_successfully), ShadowToast.getTextOfLatestToast())

        // Item 2 opens the system app details screen for the package.
        menu(pkg).pick(2)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:$pkg", settings.dataString)
    }

    @Test
    fun menuInstallsAgainFromCachedCopies() {
        val pkg = "com.demo.again"
        // "com.demo.again.apk" is 18 B and "split_a.apk" is 11 B, which gives the 29 B checked
        // below.
        install(pkg, "split_a.apk")
        // Size: base apk and split together.
        assertTrue(phone.texts(row(pkg)!!, "").contains("\n29 B\n"))
        // Item 3 copies the base apk to cache/export/<package>/ and views it through the file
        // provider with the apk MIME type.
        menu(pkg).pick(3)
        phone.run(2000)
        val view = started().single { it.action == Intent.ACTION_VIEW }
        val copy = File(app.cacheDir, "export/$pkg/$pkg.apk")
        assertEquals("$pkg.apk", copy.readText())
        assertEquals("content://apk.installer.apkinstaller.fileprovider/cache/export/$pkg/$pkg.apk", view.dataString)
        assertEquals("application/vnd.android.package-archive", view.type)
        assertTrue(view.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // Item 4 copies base and split into the same folder. It then starts InstallApksActivity
        // with their paths, base first, in the "apks_bean" extra.
        menu(pkg).pick(4)
        phone.run(2000)
        val bundle = started().single { it.component?.className == InstallApksActivity::class.java.name && it.action == null }
        assertTrue(bundle.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val bean = bundle.getSerializableExtra("apks_bean") as ApksBean
        assertEquals(listOf("$pkg.apk", "split_a.apk").map { File(app.cacheDir, "export/$pkg/$it").path }, bean.apkFiles)
        assertEquals("split_a.apk", File(bean.apkFiles[1]).readText())
    }
}
