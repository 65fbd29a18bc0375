/*
 * A RecyclerView adapter that lists package files of three kinds: plain APK, split APKS and XAPK.
 * Each row is filled by the inner view holder, whose bindData picks one update method by asset
 * type to set the icon, label, size and version and to attach install and options click handlers.
 * Install clicks and option-menu choices run their work inside a block passed to
 * AdManager.showInterstitial. The options popup is built from a string array whose indexes become
 * the menu item ids: item 0 deletes the file and reports the row through the registered callback,
 * and item 1 opens a details dialog with a copy button.
 */
package apk.installer.apkinstaller.uid.fragment.adapter

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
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
import apk.installer.apkinstaller.utils.ApkInstaller
import apk.installer.apkinstaller.utils.ClipboardHelper
import apk.installer.apkinstaller.utils.IconicsHelper
import apk.installer.apkinstaller.utils.PackageIntentHelper
import apk.installer.apkinstaller.utils.StringUtils
import apk.installer.apkinstaller.utils.ThemeUtils
import apk.installer.apkinstaller.utils.bean.ApkAssetType
import apk.installer.apkinstaller.utils.firebase.FirebaseUtils
import apk.installer.apkinstaller.utils.io.FileUtils
import apkfile.ApkInfo
import asset.ApkAssetBean
import apks.ApksInfo
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import format.DateFormatter
import format.SizeFormatter
import icon.ApkIconModel
import app.image.ImageLoader
import toast.ToastUtils
import xapk.model.XApkIconUrl
import xapk.model.XApkInfo

/**
 * The data list may be null and is passed unchanged to BaseQuickAdapter, which inflates
 * item_frag_install_package for every row.
 */
class InstallPackageAdapter(data: MutableList<ApkAssetBean>?) : BaseQuickAdapter<ApkAssetBean, InstallPackageAdapter.InstallPackageViewHolder>(R.layout.item_frag_install_package, data) {

    /**
     * Implemented by the host to hear which row's file was deleted; it is fired only from the
     * delete branch (item 0) of the three option handlers.
     */
    interface OnClickViewHolderCallback {
        fun onItemClick(item: ApkAssetBean)
    }

    /**
     * Stays null until setOnClickViewHolderCallback is called; while it is null, deletes still
     * happen but no one is notified.
     */
    private var clickCallback: OnClickViewHolderCallback? = null

    fun setOnClickViewHolderCallback(onClickViewHolderCallback: OnClickViewHolderCallback) {
        clickCallback = onClickViewHolderCallback
    }

    /**
     * The message comes from a format string filled with the path, the formatted size and the
     * formatted last-modified date. It is converted from HTML to plain text, and that same text is
     * what the copy button puts on the clipboard. Unlike the other two dialogs, it shows an
     * Android icon tinted with colorPrimary and omits the version and package name.
     */
    private fun aboutApksInfo(apksInfo: ApksInfo) {
        val dialog = MaterialDialog(mContext).apply {
            val drawable = IconicsHelper.createIcon(mContext, GoogleMaterial.Icon.gmd_android)
            icon(null, drawable.color(ThemeUtils.resolveColorAttr(mContext, R.attr.colorPrimary)))
            val hitStr = context.getString(R.string.menu_apks_info_hit, apksInfo.path, SizeFormatter.format(apksInfo.appSize), DateFormatter.format(DateFormatter.toDate(apksInfo.lastModified)))
            val copyInfo = StringUtils.htmlToText(hitStr)
            title(null, apksInfo.label)
            message(null, copyInfo)
            neutralButton(android.R.string.copy) {
                ClipboardHelper.getInstance(mContext).copyToClipboard(copyInfo)
                ToastUtils.show(mContext, R.string.copy_successfully)
            }
            positiveButton(android.R.string.ok)
        }
        dialog.show()
    }

    private fun aboutAppInfo(apkInfo: ApkInfo) {
        val dialog = MaterialDialog(mContext).apply {
            // The version is shown as name followed by code in brackets, for example versionName
            // "1.2" and versionCode 12 give "1.2(12)".
            val hitStr = context.getString(R.string.menu_app_info_hit, "${apkInfo.versionName}(${apkInfo.versionCode})",
                    apkInfo.packageName, apkInfo.path, SizeFormatter.format(apkInfo.appSize), DateFormatter.format(DateFormatter.toDate(apkInfo.lastModified)))
            val copyInfo = StringUtils.htmlToText(hitStr)
            title(null, apkInfo.label)
            message(null, copyInfo)
            neutralButton(android.R.string.copy) {
                ClipboardHelper.getInstance(mContext).copyToClipboard(copyInfo)
                ToastUtils.show(mContext, R.string.copy_successfully)
            }
            positiveButton(android.R.string.ok)
        }
        dialog.show()
    }

    /**
     * This is the XApkInfo overload and uses the same string resource, so the APK and XAPK details
     * dialogs have identical text layouts.
     */
    private fun aboutAppInfo(xapkInfo: XApkInfo) {
        val dialog = MaterialDialog(mContext).apply {
            val hitStr = context.getString(R.string.menu_app_info_hit, "${xapkInfo.versionName}(${xapkInfo.versionCode})",
                    xapkInfo.packageName, xapkInfo.path, SizeFormatter.format(xapkInfo.appSize), DateFormatter.format(DateFormatter.toDate(xapkInfo.lastModified)))
            val copyInfo = StringUtils.htmlToText(hitStr)
            title(null, xapkInfo.label)
            message(null, copyInfo)
            neutralButton(android.R.string.copy) {
                ClipboardHelper.getInstance(mContext).copyToClipboard(copyInfo)
                ToastUtils.show(mContext, R.string.copy_successfully)
            }
            positiveButton(android.R.string.ok)
        }
        dialog.show()
    }

    /**
     * Each array entry's index is used as both its item id and its order. The option handlers'
     * when branches therefore depend on the array order, and any entry beyond index 1 does nothing
     * when chosen.
     */
    private fun showOptionPopupWindow(view: View, apksInfo: ApksInfo, apkAssetBean: ApkAssetBean) {
        val popupMenu = PopupMenu(mContext, view).apply {
            StringUtils.getStringArray(mContext, R.array.install_package_options).forEachIndexed { i, action ->
                menu.add(Menu.NONE, i, i, action)
            }
            setOnMenuItemClickListener {
                onApksOptionItemClick(apksInfo, apkAssetBean, it)
            }
        }
        popupMenu.show()
    }

    /**
     * Builds the same menu as the APKS overload; only the listener target differs.
     */
    private fun showOptionPopupWindow(view: View, apkInfo: ApkInfo, apkAssetBean: ApkAssetBean) {
        val popupMenu = PopupMenu(mContext, view).apply {
            StringUtils.getStringArray(mContext, R.array.install_package_options).forEachIndexed { i, action ->
                menu.add(Menu.NONE, i, i, action)
            }
            setOnMenuItemClickListener {
                onApkOptionItemClick(apkInfo, apkAssetBean, it)
            }
        }
        popupMenu.show()
    }

    /**
     * Builds the same menu for XAPK rows; choices are routed to onXApkOptionItemClick.
     */
    private fun showOptionPopupWindow(view: View, xapkInfo: XApkInfo, apkAssetBean: ApkAssetBean) {
        val popupMenu = PopupMenu(mContext, view).apply {
            StringUtils.getStringArray(mContext, R.array.install_package_options).forEachIndexed { i, action ->
                menu.add(Menu.NONE, i, i, action)
            }
            setOnMenuItemClickListener {
                onXApkOptionItemClick(xapkInfo, apkAssetBean, it)
            }
        }
        popupMenu.show()
    }

    /**
     * Returns true for every item to mark the click as consumed, even though the chosen action
     * runs later inside the showInterstitial block. The cast requires the adapter's context to be
     * an Activity; any other context throws ClassCastException.
     */
    private fun onApksOptionItemClick(apksInfo: ApksInfo, apkAssetBean: ApkAssetBean, item: MenuItem): Boolean {
        AdManager.showInterstitial(mContext as Activity) {
            // Item 0 deletes the package file, item 1 shows its details.
            when (item.itemId) {
                0 -> {
                    // The file is deleted first, and then the bean, not the path, is handed to the
                    // callback so the host can locate the row.
                    FileUtils.deletePath(apksInfo.path)
                    clickCallback?.onItemClick(apkAssetBean)
                }
                1 -> {
                    aboutApksInfo(apksInfo)
                }
            }
        }
        return true
    }

    /**
     * This handler follows the same item-id mapping as the APKS handler, but its details branch
     * opens the APK dialog.
     */
    private fun onApkOptionItemClick(apkInfo: ApkInfo, apkAssetBean: ApkAssetBean, item: MenuItem): Boolean {
        AdManager.showInterstitial(mContext as Activity) {
            // Item 0 deletes the package file, item 1 shows its details.
            when (item.itemId) {
                0 -> {
                    FileUtils.deletePath(apkInfo.path)
                    clickCallback?.onItemClick(apkAssetBean)
                }
                1 -> {
                    aboutAppInfo(apkInfo)
                }
            }
        }
        return true
    }

    /**
     * The handler for XAPK rows, which deletes xapkInfo.path or shows the XAPK details.
     */
    private fun onXApkOptionItemClick(xapkInfo: XApkInfo, apkAssetBean: ApkAssetBean, item: MenuItem): Boolean {
        AdManager.showInterstitial(mContext as Activity) {
            // Item 0 deletes the package file, item 1 shows its details.
            when (item.itemId) {
                0 -> {
                    FileUtils.deletePath(xapkInfo.path)
                    clickCallback?.onItemClick(apkAssetBean)
                }
                1 -> {
                    aboutAppInfo(xapkInfo)
                }
            }
        }
        return true
    }

    /**
     * Called by BaseQuickAdapter for each visible row; all binding logic lives in the holder.
     */
    override fun convert(helper: InstallPackageViewHolder, item: ApkAssetBean) {
        helper.bindData(item)
    }

    /**
     * Declared inner so that it can reach mContext and the adapter's popup methods. Views are
     * looked up once per holder and holders are reused, so each update method sets the flag and
     * version visibility explicitly, because a reused row may last have shown another package
     * type.
     */
    inner class InstallPackageViewHolder(view: View) : IBaseViewMultiHolder<ApkAssetBean>(view) {
        private val icon: ImageView = view.findViewById(R.id.icon_iv)
        private val name: TextView = view.findViewById(R.id.name_tv)
        private val versionInfo: TextView = view.findViewById(R.id.version_info_tv)
        private val size: TextView = view.findViewById(R.id.size_tv)
        private val installButton: StateButton = view.findViewById(R.id.install_bt)
        private val optionLayout: RelativeLayout = view.findViewById(R.id.option_rl)
        private val flagsView: RoundTextView = view.findViewById(R.id.apk_flags_rtv)

        private fun updateApkInfoView(apkInfo: ApkInfo, apkAssetBean: ApkAssetBean) {
            // The icon model is keyed by path and by the bean's versionCode, with 0 used when the
            // bean has no apkInfo; a placeholder colour is shown if loading fails.
            ImageLoader.ImageRequest(mContext, ApkIconModel(apkInfo.path, apkAssetBean.apkInfo?.versionCode ?: 0))
                    .apply(ImageLoader.requestOptionsWithError(R.color.placeholder_color))
                    .into(icon)
            // Plain APK rows carry no type tag.
            flagsView.visibility = View.GONE
            name.text = apkInfo.label
            name.requestLayout()
            size.text = SizeFormatter.format(apkInfo.appSize)
            versionInfo.text = apkInfo.versionName
            versionInfo.visibility = View.VISIBLE
            installButton.setOnClickListener { v -> onApkInstallClick(apkInfo, apkAssetBean, v) }
            optionLayout.setOnClickListener { v -> onApkOptionClick(apkInfo, apkAssetBean, v) }
        }

        private fun updateApksInfoView(apksInfo: ApksInfo, apkAssetBean: ApkAssetBean) {
            // No icon is loaded from an APKS file; a generic Android glyph, 48dp and tinted with
            // colorPrimary, is drawn instead.
            icon.setImageDrawable(IconicsHelper.createIcon(mContext, GoogleMaterial.Icon.gmd_android)
                    .sizeDp(48)
                    .color(ThemeUtils.resolveColorAttr(mContext, R.attr.colorPrimary)))
            flagsView.visibility = View.VISIBLE
            flagsView.setText(R.string.apks_tag)
            name.text = apksInfo.label
            name.requestLayout()
            size.text = SizeFormatter.format(apksInfo.appSize)
            // The version line is hidden for APKS rows, and versionInfo.text is left as it was.
            versionInfo.visibility = View.GONE
            installButton.setOnClickListener { v -> onApksInstallClick(apksInfo, apkAssetBean, v) }
            optionLayout.setOnClickListener { v -> onApksOptionClick(apksInfo, apkAssetBean, v) }
        }

        private fun updateXApkInfoView(xapkInfo: XApkInfo, apkAssetBean: ApkAssetBean) {
            // The XAPK icon is requested by file path through XApkIconUrl and uses the same error
            // placeholder as APK rows.
            ImageLoader.ImageRequest(mContext, XApkIconUrl(xapkInfo.path))
                    .apply(ImageLoader.requestOptionsWithError(R.color.placeholder_color))
                    .into(icon)
            flagsView.visibility = View.VISIBLE
            flagsView.setText(R.string.xapk_tag)
            name.text = xapkInfo.label
            name.requestLayout()
            size.text = SizeFormatter.format(xapkInfo.appSize)
            versionInfo.text = xapkInfo.versionName
            versionInfo.visibility = View.VISIBLE
            installButton.setOnClickListener { v -> onXApkInstallClick(xapkInfo, apkAssetBean, v) }
            optionLayout.setOnClickListener { v -> onXApkOptionClick(xapkInfo, apkAssetBean, v) }
        }

        /**
         * A row is updated only when the info object that matches its type is non-null. For a null
         * info or an unlisted type, its views and click listeners keep whatever an earlier bind
         * set.
         */
        override fun bindData(dataItem: ApkAssetBean) {
            super.bindData(dataItem)
            when (dataItem.type) {
                ApkAssetType.Apk -> {
                    dataItem.apkInfo?.let {
                        updateApkInfoView(it, dataItem)
                    }
                }
                ApkAssetType.Apks -> {
                    dataItem.apksInfo?.let {
                        updateApksInfoView(it, dataItem)
                    }
                }
                ApkAssetType.XAPK -> {
                    dataItem.xapkInfo?.let {
                        updateXApkInfoView(it, dataItem)
                    }
                }
                else -> {

                }
            }
        }

        /**
         * Starts installing the file at the path and then logs the bean to analytics in the same
         * block; the log entry does not wait for the install to finish.
         */
        private fun onApkInstallClick(apkInfo: ApkInfo, apkAssetBean: ApkAssetBean, v: View) {
            AdManager.showInterstitial(mContext as Activity) {
                PackageIntentHelper.installApk(mContext, apkInfo.path)
                FirebaseUtils.logInstall(apkAssetBean)
            }
        }

        /**
         * The tapped options view is passed on as the popup's anchor.
         */
        private fun onApkOptionClick(apkInfo: ApkInfo, apkAssetBean: ApkAssetBean, v: View) {
            showOptionPopupWindow(v, apkInfo, apkAssetBean)
        }

        private fun onApksInstallClick(apksInfo: ApksInfo, apkAssetBean: ApkAssetBean, v: View) {
            AdManager.showInterstitial(mContext as Activity) {
                // A split package is installed from the whole ApksInfo object rather than from a
                // single path.
                ApkInstaller.installApks(mContext, apksInfo)
                FirebaseUtils.logInstall(apkAssetBean)
            }
        }

        /**
         * Anchors the APKS options popup to the tapped view.
         */
        private fun onApksOptionClick(apksInfo: ApksInfo, apkAssetBean: ApkAssetBean, v: View) {
            showOptionPopupWindow(v, apksInfo, apkAssetBean)
        }

        private fun onXApkInstallClick(xapkInfo: XApkInfo, apkAssetBean: ApkAssetBean, v: View) {
            AdManager.showInterstitial(mContext as Activity) {
                // An XAPK is handed to ApkInstaller as its info object, and the install is then
                // logged the same way as for the other two types.
                ApkInstaller.installXApk(mContext, xapkInfo)
                FirebaseUtils.logInstall(apkAssetBean)
            }
        }

        /**
         * Anchors the XAPK options popup to the tapped view.
         */
        private fun onXApkOptionClick(xapkInfo: XApkInfo, apkAssetBean: ApkAssetBean, v: View) {
            showOptionPopupWindow(v, xapkInfo, apkAssetBean)
        }
    }
}
