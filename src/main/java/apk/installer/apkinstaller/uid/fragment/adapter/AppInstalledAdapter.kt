/*
 * Shows installed apps as list rows and handles the actions each row offers. convert passes each
 * AppInfo to the inner view holder, which fills in the icon, name, version, size and an xapk
 * badge, then sets up the uninstall button and an options area. The options area opens a popup
 * menu built from a string array; each entry's array position becomes its item id, and the click
 * handler maps those ids to launching the app, an info dialog, system settings, or an install
 * action run through AdManager.showInterstitial. The lateinit activity must be assigned before
 * uninstall or either install action is used.
 */
package apk.installer.apkinstaller.uid.fragment.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import apk.installer.apkinstaller.R
import apk.installer.apkinstaller.ads.AdManager
import apk.installer.apkinstaller.uid.base.IBaseViewMultiHolder
import apk.installer.apkinstaller.uid.widget.button.StateButton
import apk.installer.apkinstaller.uid.widget.roundview.RoundTextView
import apk.installer.apkinstaller.utils.ClipboardHelper
import apk.installer.apkinstaller.utils.InstallLauncher
import apk.installer.apkinstaller.utils.PackageIntentHelper
import apk.installer.apkinstaller.utils.StringUtils
import apk.installer.apkinstaller.utils.firebase.FirebaseUtils
import app.image.ImageLoader
import toast.ToastUtils
import format.DateFormatter
import format.SizeFormatter
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import icon.AppIconModel
import appinfo.AppInfo

/**
 * The constructor is protected, so instances come only from subclasses or from code inside this
 * class.
 */
open class AppInstalledAdapter protected constructor() : BaseQuickAdapter<AppInfo, AppInstalledAdapter.AppInstalledViewHolder>(0) {

    /**
     * Used by uninstall and by both interstitial calls; reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity

    private fun aboutAppInfo(appInfo: AppInfo) {
        with(MaterialDialog(mContext)) {
            this.title(null, appInfo.appName())
            // Fills the string resource with the version as name(code), for example 1.2(12), plus
            // the package, APK path, formatted size and last update date, then passes the result
            // through StringUtils.htmlToText.
            val text = StringUtils.htmlToText(
                    context.getString(
                            R.string.menu_app_info_hit,
                            "${appInfo.versionName()}(${appInfo.versionCode()})",
                            appInfo.packageName(),
                            appInfo.apkPath(),
                            SizeFormatter.format(appInfo.size()),
                            DateFormatter.format(DateFormatter.toDate(appInfo.lastUpdateTime))
                    )
            ).apply {
                // Inside apply, this is the converted text, so the dialog is reached with
                // this@with; the copy button copies exactly the text shown as the message.
                this@with.message(text = this)
                this@with.neutralButton(android.R.string.copy) {
                    ClipboardHelper.getInstance(mContext).copyToClipboard(this)
                    ToastUtils.show(mContext, R.string.copy_successfully)
                }
            }
            this.positiveButton(android.R.string.ok)
            this.show()
        }
    }

    private fun showOptionPopupWindow(view: View, appInfo: AppInfo) {
        with(PopupMenu(mContext, view)) {
            val menuList = mContext.resources.getStringArray(R.array.installed_app_options)
            // Each entry's array index is used as both its item id and its order, so the when
            // branches below depend on the array order; reordering the array changes which action
            // runs.
            menuList.forEachIndexed { index, item ->
                this.menu.add(0, index, index, item)
            }
            // findItem returns null when the array has fewer entries, and the safe call then skips
            // the visibility change.
            this.menu.findItem(3)?.isVisible = appInfo.isUninstallable()
            this.menu.findItem(4)?.isVisible = appInfo.canInstallBundle()
            this.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    0 -> {
                        PackageIntentHelper.launchApp(mContext, appInfo.packageName())
                    }
                    1 -> aboutAppInfo(appInfo)
                    2 -> PackageIntentHelper.openAppSettings(mContext, appInfo.packageName())
                    3 -> {
                        // The install and its log call are handed to AdManager.showInterstitial as
                        // a callback, so they run only when that block is invoked.
                        AdManager.showInterstitial(this@AppInstalledAdapter.activity) {
                            InstallLauncher.installApp(mContext, appInfo)
                            FirebaseUtils.logInstall(appInfo)
                        }
                    }
                    4 -> {
                        AdManager.showInterstitial(this@AppInstalledAdapter.activity) {
                            InstallLauncher.installBundle(mContext, appInfo)
                            FirebaseUtils.logBundle(appInfo)
                        }
                    }
                }
                // Returns true for every click, including ids that match no branch.
                return@setOnMenuItemClickListener true
            }
            this.show()
        }
    }

    override fun convert(helper: AppInstalledViewHolder, item: AppInfo) {
        helper.bindItem(item)
    }

    /**
     * Looks up child views once per holder; bindItem runs again when a row is reused and sets
     * every one of these views for the new item.
     */
    inner class AppInstalledViewHolder(view: View) : IBaseViewMultiHolder<AppInfo>(view) {
        private val iconView = itemView.findViewById<ImageView>(R.id.icon_iv)
        private val nameView = itemView.findViewById<TextView>(R.id.name_tv)
        private val versionView = itemView.findViewById<TextView>(R.id.version_info_tv)
        private val sizeView = itemView.findViewById<TextView>(R.id.size_tv)
        private val uninstallButton = itemView.findViewById<StateButton>(R.id.un_installed_bt)
        private val optionLayout = itemView.findViewById<RelativeLayout>(R.id.option_rl)
        private val xapkView = itemView.findViewById<RoundTextView>(R.id.xapk_rtv)

        @SuppressLint("SetTextI18n")
        fun bindItem(dataItem: AppInfo) {
            super.bindData(dataItem)
            // The icon is requested by package name and version code, and the placeholder colour
            // is shown if loading fails.
            ImageLoader.ImageRequest(mContext, AppIconModel(
                    dataItem.packageName(), dataItem.versionCode())
            ).apply(
                    ImageLoader.requestOptionsWithError(R.color.placeholder_color)
            ).into(iconView)

            // 控制名称显示
            nameView.apply {
                text = dataItem.appName()
                requestLayout()
            }

            sizeView.text = SizeFormatter.format(dataItem.size())
            versionView.text = dataItem.versionName()
            // Visibility is set in both branches so a reused row doesn't keep the badge of an
            // earlier item.
            xapkView.run {
                if (dataItem.isXapk()) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
            // Both listeners capture this dataItem and are replaced on each bind, so a reused row
            // acts on its current app.
            uninstallButton.setOnClickListener {
                PackageIntentHelper.uninstallPackage(activity, dataItem.packageName())
                FirebaseUtils.logUninstall(dataItem)
            }
            optionLayout.setOnClickListener {
                showOptionPopupWindow(it, dataItem)
            }
        }
    }
}
