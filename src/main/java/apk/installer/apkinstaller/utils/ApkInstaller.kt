/*
 * Turns a parsed APKS or XAPK package into an install hand-off and shows progress while it runs.
 * Each public entry point passes the package to its processing utility along with a new private
 * listener, and that utility drives the listener. onStart creates and shows a 0 to 100
 * ProgressDialog and stores it in the listener. The progress callbacks update the dialog only
 * while it is still showing, and every end callback dismisses it. Success paths hand the extracted
 * files to InstallLauncher or PackageIntentHelper. Failure paths show a toast, and the APKS
 * listener also deletes its output directory.
 */
package apk.installer.apkinstaller.utils

import android.app.ProgressDialog
import android.content.Context
import androidx.annotation.MainThread
import apk.installer.apkinstaller.R
import apk.installer.apkinstaller.utils.asset.ApksUtils
import apk.installer.apkinstaller.utils.asset.XApkInstallUtils
import apk.installer.apkinstaller.utils.bean.ApkAssetType
import apk.installer.apkinstaller.utils.io.FileUtils
import apks.ApksInfo
import apks.ApksInfoProvider
import format.SizeFormatter
import toast.ToastUtils
import xapk.ApksBean
import xapk.model.XApkInfo
import java.io.File

object ApkInstaller {
  /**
   * Marked for the main thread because the listener creates and shows a dialog. Each call builds
   * its own listener, so two installs never share dialog state.
   */
  @MainThread
  fun installApks(mContext: Context, apksInfo: ApksInfo) {
    ApksUtils.processApks(mContext, apksInfo, ApksInstallListener(mContext, apksInfo))
  }

  @MainThread
  fun installXApk(mContext: Context, xApkInfo: XApkInfo) {
    // The XAPK is read from the file at xApkInfo.path. The listener uses xApkInfo only for the
    // dialog title.
    XApkInstallUtils.processXApk(File(xApkInfo.path), XApkInstallListener(mContext, xApkInfo))
  }

  private class ApksInstallListener(
    private val context: Context,
    private val apksInfo: ApksInfo,
  ) : ApksUtils.ApksInstallCallback {
    /**
     * Stays null until onStart runs. Every other callback checks for null, so without onStart they
     * leave the dialog alone.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onStart() {
      val apkProgressDialog = ProgressDialog(context)
      progressDialog = apkProgressDialog
      apkProgressDialog.setTitle(apksInfo.label)
      apkProgressDialog.setMessage(context.getString(R.string.preparing))
      apkProgressDialog.setCanceledOnTouchOutside(false)
      apkProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
      apkProgressDialog.isIndeterminate = false
      apkProgressDialog.max = 100
      apkProgressDialog.progress = 0
      apkProgressDialog.show()
    }

    /**
     * A percent of 0 or less switches the bar to indeterminate. Otherwise the shown value is
     * recomputed from the byte counts by SizeFormatter.progressPercent, so percent only picks the
     * mode.
     */
    override fun onProgress(totalSize: Long, bytesCurrent: Long, percent: Int) {
      val progressDialog = progressDialog ?: return
      if (progressDialog.isShowing) {
        progressDialog.setMessage(context.getString(R.string.pick_up_apk_file))
        if (percent > 0) {
          progressDialog.isIndeterminate = false
          progressDialog.progress = SizeFormatter.progressPercent(totalSize, bytesCurrent)
        } else {
          progressDialog.isIndeterminate = true
        }
      }
    }

    /**
     * Deletes the extraction directory before dismissing the dialog, so a failed extraction leaves
     * no files behind. onSuccess also routes its empty results through this method.
     */
    override fun onError(outputDir: File) {
      // 安装失败
      FileUtils.deleteRecursively(outputDir)
      progressDialog?.apply {
        if (isShowing) {
          dismiss()
        }
      }
      ToastUtils.show(context, R.string.install_failed)
    }

    override fun onSuccess(
      apksFile: ArrayList<File>,
      apksInfoProvider: ApksInfoProvider?,
      outputDir: File,
    ) {

      val apkInfo = apksInfoProvider?.apkInfo
      // A missing provider, a provider without apkInfo, or an empty file list all count as
      // failure. For example, an archive that contains no APK ends here.
      if (apkInfo == null || apksFile.isEmpty()) {
        // apks 文件里面无可用 apk,也报为失败
        onError(outputDir)
        return
      }
      progressDialog?.apply {
        if (isShowing) {
          dismiss()
        }
      }
      // 安装成功，进入安装流程
      val apkFiles = ArrayList<String>()
      for (apkFile in apksFile) {
        apkFiles.add(apkFile.absolutePath)
      }
      // Package name, version code and lastModified come from the parsed apkInfo, not from the
      // ApksInfo passed to installApks. The bean records outputDir as its path, with type Apks.
      InstallLauncher.startInstallActivity(context, ApksBean().apply {
        packageName = apkInfo.packageName
        versionCode = apkInfo.versionCode
        this.apkFiles = apkFiles
        path = outputDir.absolutePath
        lastModified = apkInfo.lastModified
        type = ApkAssetType.Apks
      })
    }
  }


  private class XApkInstallListener(
    private val context: Context,
    private val xApkInfo: XApkInfo,
  ) : XApkInstallUtils.XApkInstallCallback {
    private var progressDialog: ProgressDialog? = null

    override fun onStart() {
      val apkProgressDialog = ProgressDialog(context)
      progressDialog = apkProgressDialog
      apkProgressDialog.setTitle(xApkInfo.label)
      apkProgressDialog.setMessage(context.getString(R.string.preparing))
      apkProgressDialog.setCanceledOnTouchOutside(false)
      apkProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
      apkProgressDialog.isIndeterminate = false
      apkProgressDialog.max = 100
      apkProgressDialog.progress = 0
      apkProgressDialog.show()
    }

    /**
     * Unlike the APK progress, the OBB bar shows the reported percent directly.
     */
    override fun onObbProgress(totalSize: Long, bytesCurrent: Long, percent: Int) {
      val progressDialog = progressDialog ?: return
      if (progressDialog.isShowing) {
        progressDialog.setMessage(context.getString(R.string.installing_obb_file))
        if (percent > 0) {
          progressDialog.isIndeterminate = false
          progressDialog.progress = percent
        } else {
          progressDialog.isIndeterminate = true
        }
      }
    }

    override fun onApkProgress(totalSize: Long, bytesCurrent: Long, percent: Int) {
      val progressDialog = progressDialog ?: return
      if (progressDialog.isShowing) {
        progressDialog.setMessage(context.getString(R.string.pick_up_apk_file))
        if (percent > 0) {
          progressDialog.isIndeterminate = false
          progressDialog.progress = SizeFormatter.progressPercent(totalSize, bytesCurrent)
        } else {
          progressDialog.isIndeterminate = true
        }
      }
    }

    override fun onError(installError: XApkInstallUtils.InstallError) {
      progressDialog?.apply {
        if (isShowing) {
          dismiss()
        }
      }
      // Three known errors map to their own messages, and any other InstallError falls back to the
      // generic install-failed toast.
      when (installError) {
        XApkInstallUtils.InstallError.ObbError -> {
          ToastUtils.show(context, R.string.install_obb_failed)
        }

        XApkInstallUtils.InstallError.LowerVersionError -> {
          ToastUtils.show(context, R.string.xapk_lower_version_error)
        }

        XApkInstallUtils.InstallError.LowerSdkError -> {
          ToastUtils.show(context, R.string.part_xapk_sdk_lower_version_error)
        }

        else -> ToastUtils.show(context, R.string.install_failed)
      }
    }

    /**
     * A single extracted APK goes straight to PackageIntentHelper by its absolute path, while
     * onApksReady hands a prepared ApksBean to the install screen.
     */
    override fun onApkExtracted(apkFile: File) {
      progressDialog?.apply {
        if (isShowing) {
          dismiss()
        }
      }
      // 安装成功，进入安装流程
      PackageIntentHelper.installApk(context, apkFile.absolutePath)
    }

    override fun onApksReady(apksBean: ApksBean) {
      progressDialog?.apply {
        if (isShowing) {
          dismiss()
        }
      }
      // 安装成功，进入安装流程
      InstallLauncher.startInstallActivity(context, apksBean)
    }
  }
}
