/*
 * Starts installs. Two methods build an intent from an AppInfo through XAPKIntentService factories
 * and start that service, and the third opens the APKS install screen for a prepared ApksBean.
 */
package apk.installer.apkinstaller.utils

import android.content.Context
import android.content.Intent
import androidx.annotation.RequiresApi
import apk.installer.apkinstaller.uid.base.InstallApksActivity
import apk.installer.apkinstaller.uid.service.XAPKIntentService
import appinfo.AppInfo
import xapk.ApksBean

object InstallLauncher {
  /**
   * installApp and installBundle differ only in which XAPKIntentService factory builds the intent.
   */
  fun installApp(mContext: Context, appInfo: AppInfo) {
    val intent = XAPKIntentService.createInstallIntent(mContext, appInfo)
    XAPKIntentService.start(mContext, intent)
  }

  fun installBundle(mContext: Context, appInfo: AppInfo) {
    val intent = XAPKIntentService.createBundleIntent(mContext, appInfo)
    XAPKIntentService.start(mContext, intent)
  }

  /**
   * The new-task flag lets a non-activity context, such as XAPKIntentService, start the install
   * screen.
   */
  @RequiresApi
  fun startInstallActivity(mContext: Context, apksBean: ApksBean) {
    val installIntent = InstallApksActivity.createIntent(mContext, apksBean)
    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    mContext.startActivity(installIntent)
  }
}
