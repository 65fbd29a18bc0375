/*
 * Activity and context helpers for network checks, storage permission checks and requests, and
 * dialogs. Storage access splits by API level: from Android 11 the app relies on all-files access,
 * checked by hasStoragePermission and requested through requestAllFilesAccess, while earlier
 * releases use WRITE_EXTERNAL_STORAGE requested through Dexter. requestStoragePermission runs its
 * callback whatever the outcome, so callers re-check hasStoragePermission afterwards. The exit
 * dialog hands its container view to the caller before it is shown, then wires its two buttons to
 * the private handlers further down.
 */
package apk.installer.apkinstaller.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import apk.installer.apkinstaller.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import apk.installer.sheet.BottomSheetAlertDialog

/**
 * Returns false for a null context. On Android 10 and later it reads the active network's
 * capabilities and returns true only for cellular, Wi-Fi or Ethernet transport, so a missing
 * active network or any other transport falls through to false; earlier releases use the older
 * connected flag instead.
 */
fun isNetworkAvailable(context: Context?): Boolean {
    if (context == null) return false

    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (capabilities != null) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))      return true
            else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))     return true
            else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return true
        }
    } else {
        try {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                Log.i("update_statut", "Network is available : true")
                return true
            }
        } catch (e: Exception) {
            // Any failure while reading the legacy network info is logged and treated as no
            // network.
            Log.i("update_statut", "" + e.message)
        }
    }
    Log.i("update_statut", "Network is available : FALSE ")
    return false
}

/**
 * On Android 11 and later only all-files access counts, so a granted WRITE_EXTERNAL_STORAGE alone
 * returns false there.
 */
fun Activity.hasStoragePermission(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        return Environment.isExternalStorageManager()
    }
    return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
}

fun Context.isFirebaseTestLab(): Boolean {
    // A missing setting gives null, and Boolean.valueOf returns true only for the text "true" in
    // any letter case, so the result defaults to false.
    val testLab = Settings.System.getString(contentResolver, "firebase.test.lab")
    return java.lang.Boolean.valueOf(testLab)
}

fun AppCompatActivity.showConfirmDialog(
    title: String,
    description: String,
    callback: () -> Unit,
    cancel: () -> Unit
) {
    // Both the confirm and the cancel callbacks go to the bottom sheet, which is shown with an
    // empty fragment tag.
    val dialog = BottomSheetAlertDialog(title, description, true, callback, R.string.okay, false, cancel)
    dialog.show(supportFragmentManager, "")
}

fun AppCompatActivity.requestStoragePermission(callback: () -> Unit) {
    // Asks only for WRITE_EXTERNAL_STORAGE; on Android 11 and later that does not give all-files
    // access, which requestAllFilesAccess requests instead.
    Dexter.withContext(this)
        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .withListener(object : MultiplePermissionsListener {
            override fun onPermissionRationaleShouldBeShown(
                permissions: MutableList<PermissionRequest>?,
                token: PermissionToken?
            ) {
                // Continuing the token skips any rationale UI and lets the system permission
                // dialog proceed.
                token?.continuePermissionRequest()
            }

            override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                // Runs whether the permission was granted or denied, so the callback has to check
                // the result itself.
                callback()
            }
        })
        .check()
}

fun Activity.showExitDialog(result: (LinearLayoutCompat) -> Unit) {
    val builder = AlertDialog.Builder(this)
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null)

    val adContainer = view.findViewById<LinearLayoutCompat>(R.id.native_template)

    // The caller fills the container before the view is attached to the dialog and shown.
    result(adContainer)

    builder.setView(view)
    val dialog = builder.create()

    dialog.show()
    // Confirm dismisses the dialog before finishing the activity, so the window is closed first;
    // cancel only dismisses.
    view.findViewById<View>(R.id.btn_submit).setOnClickListener { onExitConfirmed(dialog, this, it) }
    view.findViewById<View>(R.id.btn_cancel).setOnClickListener { onExitCancelled(dialog, it) }
}

private fun onExitConfirmed(dialog: AlertDialog, activity: Activity, view: View) {
    dialog.dismiss()
    activity.finish()
}

private fun onExitCancelled(dialog: AlertDialog, view: View) {
    dialog.dismiss()
}

fun Activity.requestAllFilesAccess() {
    try {
        val uri = Uri.parse(String.format("package:%s", applicationContext.packageName))
        val intent = Intent(
            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
        )

        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = uri
        // The same request code is used on both paths, so one result handler covers either
        // settings screen.
        startActivityForResult(intent, 2296)
    } catch (exception: Exception) {
        // If the per-app settings screen cannot be started, this opens the general all-files
        // access list, which carries no package data.
        val intent = Intent()
        intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
        startActivityForResult(intent, 2296)
    }
}
