// The start command's phone: runs the app under Robolectric as a device would and prints each
// screen it reaches (build/start.sh runs it; the tests drive the app through Phone too).
package phone

import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.app.Dialog
import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import apk.installer.apkinstaller.uid.activity.BaseSplashScreen
import apk.installer.apkinstaller.uid.activity.MainActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.RemoteStub
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneStart {
    @Test
    fun start() {
        // print = true makes say write each reached screen and dialog to standard output.
        val phone = Phone(print = true)
        // The server and the files are set up before boot, so the first fetch and the first list
        // load see them; open comes after boot because it needs a MainActivity controller.
        prop("phone.server")?.let { RemoteStub.serve(File(it)) }
        prop("phone.files")?.let { phone.copyToStorage(File(it)) }
        phone.boot()
        prop("phone.open")?.let { phone.open(File(phone.storage, File(it).name)) }
    }

    /**
     * An unset or empty property gives null, so the step that uses it is skipped.
     */
    private fun prop(name: String) = System.getProperty(name)?.takeIf { it.isNotEmpty() }
}

/** A phone: online, storage mounted, starts what the app starts, lets time pass, taps. */
class Phone(private val print: Boolean = false) {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Controllers in launch order; top is always the most recently launched one.
     */
    val controllers = mutableListOf<ActivityController<out Activity>>()
    val top: Activity get() = controllers.last().get()
    val storage: File get() = Environment.getExternalStorageDirectory()
    /**
     * Dialogs already printed, so each dialog is printed only once.
     */
    private val shown = mutableSetOf<Dialog>()

    init {
        // Robolectric keeps an earlier run's activities alive (and observing shared state): close them.
        left.forEach { runCatching { it.pause().stop().destroy() } }
        left.clear()
        // As in a new process: no FileProvider roots of an earlier run's folders, and no event bus
        // waiting on a main-thread post that an earlier run's looper dropped.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // With defaultInstance set to null, the next EventBus.getDefault builds a new bus.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.addExternalDir("emulated")
        // Gives the active network a wifi transport, so the app's connectivity checks report it as
        // online.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /**
     * Overwrites same-named files and does nothing when folder is not a directory; a subfolder is
     * created empty, without its content.
     */
    fun copyToStorage(folder: File) = folder.listFiles()?.forEach { it.copyTo(File(storage, it.name), true) }

    /** From the launcher to MainActivity: consent, splash, Continue after 3 s. */
    fun boot(): MainActivity {
        // Four seconds for the consent screen, a tap on Continue only when that button is present
        // and shown, then three seconds for the splash. The cast fails if the top screen is not
        // MainActivity.
        launch(Intent(app, BaseSplashScreen::class.java))
        run(4000)
        top.findViewById<View>(apk.installer.apkinstaller.R.id.btn_continue)?.takeIf { it.isShown }?.let { tap(it) }
        run(3000)
        return top as MainActivity
    }

    /** Opens a file with the app, as a file manager's VIEW intent does. */
    fun open(file: File) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app, MainActivity::class.java)
        @Suppress("UNCHECKED_CAST")
        (controllers.first { it.get() is MainActivity } as ActivityController<MainActivity>).newIntent(intent)
        run(3000)
    }

    fun tap(view: View) {
        view.performClick()
        run(500)
    }

    /** Lets [ms] pass on the main looper while background threads work. */
    fun run(ms: Long) {
        // Whole 100 ms steps only: 250 ms gives 2 steps, and anything below 100 gives none. After
        // each step, queued services and activities are started and new dialogs printed.
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The short sleep gives background threads real time between looper steps.
            Thread.sleep(10)
            startNext()
            printDialogs()
        }
    }

    private fun startNext() {
        val application = shadowOf(app)
        while (true) {
            // Every queued service starts before at most one activity is handled in this step.
            application.nextStartedService?.let { startService(it) } ?: break
        }
        val intent = application.nextStartedActivity ?: return
        val name = intent.component?.className
        when {
            // The settings screen for all-files access is never shown: the op is set to allowed,
            // and the top activity is paused and resumed so its onResume can check again.
            intent.action?.contains("ALL_FILES_ACCESS") == true -> {
                app.getSystemService(AppOpsManager::class.java).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                    app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
                say("Settings: all files access granted")
                controllers.last().pause().resume()
            }
            // Only intents whose target class is on the classpath are launched; anything else,
            // such as the system package installer, is consumed from the queue and printed.
            name != null && runCatching { Class.forName(name) }.isSuccess -> launch(intent)
            else -> say("Started outside the app: $intent")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun startService(intent: Intent) {
        val type = Class.forName(intent.component!!.className) as Class<Service>
        Robolectric.buildService(type, intent).create().startCommand(0, 1)
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent) {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // When an activity from com.karumi.dexter starts, every permission the app's package info
        // lists as requested is granted.
        if (type.name.startsWith("com.karumi.dexter")) {
            shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, 4096).requestedPermissions!!)
        }
        // A live controller of the same class gets the intent through newIntent rather than a
        // second instance.
        controllers.firstOrNull { it.get().javaClass == type && !it.get().isFinishing }?.let {
            (it as ActivityController<Activity>).newIntent(intent)
            return
        }
        // setup runs the activity up to resumed; adding it to left lets the next Phone destroy it.
        controllers += Robolectric.buildActivity(type, intent).setup().also { left += it }
        say(screen(top))
        run(300)
    }

    private fun printDialogs() {
        // shown.add returns false for a dialog that was already printed, so it is filtered out.
        ShadowDialog.getShownDialogs().filter { it.isShowing && shown.add(it) }
            .forEach { say("Dialog:\n" + texts(it.window!!.decorView, "  ")) }
    }

    fun screen(activity: Activity) = "Screen ${activity.javaClass.simpleName}:\n" +
        texts(activity.window.decorView, "  ")

    /** Visible texts, buttons in brackets, and each list row on a line of its own. */
    fun texts(view: View, indent: String): String {
        // A view that is not VISIBLE yields nothing, and neither do its children.
        if (view.visibility != View.VISIBLE) return ""
        return when {
            // Each row's visible lines collapse into one line: a row with "Apk App", "1.0" and an
            // Install button gives "row: Apk App | 1.0 | [Install]".
            view is RecyclerView -> (0 until view.childCount).joinToString("") {
                indent + "row: " + texts(view.getChildAt(it), "").lines().filter { l -> l.isNotBlank() }
                    .joinToString(" | ") { l -> l.trim() } + "\n"
            }
            // Checked before TextView, because a Button is also a TextView.
            view is Button -> "$indent[${view.text}]\n"
            view is TextView && view.text.isNotBlank() -> "$indent${view.text}\n"
            view is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it), indent) }
            else -> ""
        }
    }

    private fun say(text: String) {
        if (print) println(text)
    }

    private companion object {
        /**
         * Kept in the companion, so it is shared by every Phone in the JVM, which lets each new
         * Phone close the activities of the one before.
         */
        val left = mutableListOf<ActivityController<out Activity>>()
    }
}
