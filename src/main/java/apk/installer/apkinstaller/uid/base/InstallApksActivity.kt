/*
 * Installs a set of apk files through one PackageInstaller session and reports the outcome with a
 * toast. A launch carrying an ApksBean writes every listed file into a new session and commits it
 * with a PendingIntent that reopens this activity with ACTION_RESULT. That result comes through
 * onNewIntent while the activity is alive, or through onCreate when a new instance starts.
 * onInstallResult then opens the system confirm screen, or finishes with a success or failure
 * toast.
 */
package apk.installer.apkinstaller.uid.base

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import apk.installer.apkinstaller.R
import java.io.File
import toast.ToastUtils
import xapk.ApksBean

/**
 * Installs a set of apk files (base and splits) through one PackageInstaller session. The
 * installer reports back to this activity (singleTop) with ACTION_RESULT.
 */
class InstallApksActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_APKS_BEAN = "apks_bean"
        private const val ACTION_RESULT = "apk.installer.apkinstaller.action.INSTALL_RESULT"

        fun createIntent(context: Context, apksBean: ApksBean): Intent =
            Intent(context, InstallApksActivity::class.java).putExtra(EXTRA_APKS_BEAN, apksBean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A result can also arrive after this activity was gone.
        if (intent.action == ACTION_RESULT) {
            onInstallResult(intent)
            return
        }
        // A recreated activity has already committed its session.
        if (savedInstanceState != null) return
        // A missing or wrongly typed extra gives null, and the !! below then throws into the
        // catch, so the activity shows the failure toast and finishes.
        val apksBean = intent.getSerializableExtra(EXTRA_APKS_BEAN) as? ApksBean
        try {
            install(apksBean!!)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show(this, R.string.install_failed)
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.action == ACTION_RESULT) onInstallResult(intent)
    }

    /**
     * Writes every apk into one session and commits it; the files are local, so this runs here.
     */
    private fun install(apksBean: ApksBean) {
        val installer = packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(apksBean.packageName)
        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            try {
                for (path in apksBean.apkFiles) {
                    val file = File(path)
                    // Each apk is written under its own file name, and the declared length is the
                    // file's size, so the session knows how many bytes each entry holds.
                    session.openWrite(file.name, 0, file.length()).use { out ->
                        file.inputStream().use { it.copyTo(out) }
                        // fsync pushes the written bytes to storage before the stream closes and
                        // the session is committed.
                        session.fsync(out)
                    }
                }
            } catch (e: Exception) {
                // The partly written session is dropped before the error goes back to onCreate's
                // catch, which shows the failure toast.
                session.abandon()
                throw e
            }
            val resultIntent = Intent(this, InstallApksActivity::class.java).setAction(ACTION_RESULT)
            // FLAG_MUTABLE lets the installer add EXTRA_STATUS and the confirm intent to
            // resultIntent. Request code 0 with FLAG_UPDATE_CURRENT means every install reuses one
            // PendingIntent.
            val pendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            session.commit(pendingIntent.intentSender)
        }
    }

    private fun onInstallResult(intent: Intent) {
        // A result without a status counts as STATUS_FAILURE, so it ends with the failure toast.
        when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // The system's confirm screen; its outcome comes back here again.
                val confirmIntent = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                if (confirmIntent != null) startActivity(confirmIntent) else finish()
            }
            PackageInstaller.STATUS_SUCCESS -> {
                ToastUtils.show(this, R.string.install_success)
                finish()
            }
            else -> {
                ToastUtils.show(this, R.string.install_failed)
                finish()
            }
        }
    }
}
