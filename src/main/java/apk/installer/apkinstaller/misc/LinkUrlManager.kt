/*
 * Turns a file or content URI into an install prompt for XAPK or APKS bundles. handleLink resolves
 * the URI to a path and picks a dialog by file suffix. Each dialog function parses the bundle
 * inside an Rx Observable, composed with schedulers and lifecycle binding from RxTransformers. On
 * success it shows a MaterialDialog whose install button hands the parsed info to ApkInstaller. On
 * a parse error it shows a toast.
 */
package apk.installer.apkinstaller.misc

import android.content.Context
import android.net.Uri

import apk.installer.apkinstaller.R
import apk.installer.apkinstaller.model.bean.ApiException
import apk.installer.apkinstaller.utils.ApkInstaller
import apk.installer.apkinstaller.utils.IconicsHelper
import apk.installer.apkinstaller.utils.StringUtils
import apk.installer.apkinstaller.utils.ThemeUtils
import apk.installer.apkinstaller.utils.asset.ApkAssetReader
import apk.installer.apkinstaller.utils.bean.ApkAssetType
import apk.installer.apkinstaller.utils.io.FileUtils
import apk.installer.apkinstaller.utils.io.UriUtils

import toast.ToastUtils

import format.DateFormatter
import format.SizeFormatter

import com.afollestad.materialdialogs.MaterialDialog
import com.mikepenz.google_material_typeface_library.GoogleMaterial

import apks.ApksInfo

import xapk.model.XApkInfo

import rx.RxObserver
import rx.RxTransformers

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.io.File
import java.io.IOException

object LinkUrlManager {

    /**
     * Does nothing when the path does not exist. Otherwise parsing runs inside Observable.create,
     * so it passes through applySchedulers and bindLifecycle before rxOnNext builds the dialog.
     */
    private fun installApksDialog(context: Context, url: String) {
        if (!FileUtils.pathExists(url)) {
            return
        }
        Observable.create<ApksInfo> {
            parseApks(url, it)
        }
                .compose(RxTransformers.applySchedulers(context))
                .compose(RxTransformers.bindLifecycle(context))
                .subscribe(object : RxObserver<ApksInfo>() {
                    override fun rxOnNext(apksInfo: ApksInfo) {
                        val builder = MaterialDialog(context)
                        val dialogContext = builder.context
                        builder.icon(null,
                                IconicsHelper
                                        .createIcon(context, GoogleMaterial.Icon.gmd_android)
                                        .color(ThemeUtils
                                                .resolveColorAttr(context, R.attr.colorPrimary)))
                        // The message is filled with the package name, formatted size and
                        // last-modified date, then converted from HTML to plain text.
                        val info = dialogContext.getString(R.string.menu_apks_info_hit, apksInfo.packageName,
                                SizeFormatter.format(apksInfo.appSize),
                                DateFormatter.format(
                                    DateFormatter.toDate(
                                        apksInfo.lastModified
                                    )
                                )
                        )
                        val contentText = StringUtils.htmlToText(info)
                        builder.title(null, apksInfo.label)
                        builder.message(null, contentText)
                        builder.negativeButton(android.R.string.cancel)
                        // Installation starts only from the positive button and receives the
                        // already-parsed ApksInfo.
                        builder.positiveButton(R.string.install) {
                            ApkInstaller.installApks(context, apksInfo)
                        }
                        builder.show()
                    }

                    // Errors arrive here as ApiException, and the user sees only a generic APKS
                    // file error toast.
                    override fun rxOnError(apiException: ApiException) {
                        ToastUtils.show(context, R.string.apks_file_error)
                    }
                })
    }

    /**
     * Emits one ApksInfo and then completes. If the reader returns null or the result has no
     * apksInfo, it emits a message-less error instead, so subscribers never get an empty stream.
     */
    private fun parseApks(filePath: String, emitter: ObservableEmitter<ApksInfo>) {
        val apkAssetBean = ApkAssetReader.readApks(File(filePath))
        if (apkAssetBean != null && apkAssetBean.apksInfo != null) {
            val data = apkAssetBean.apksInfo!!
            emitter.onNext(data)
            emitter.onComplete()
        } else {
            emitter.onError(Throwable())
        }
    }

    /**
     * Same flow as installApksDialog, for XAPK bundles, with version, package, min SDK, size and
     * date shown in the message.
     */
    private fun installXApkDialog(context: Context, url: String) {
        if (!FileUtils.pathExists(url)) {
            return
        }
        Observable.create<XApkInfo> {
            parseXApk(url, it)
        }
                .compose(RxTransformers.applySchedulers(context))
                .compose(RxTransformers.bindLifecycle(context))
                .subscribe(object : RxObserver<XApkInfo>() {
                    override fun rxOnNext(xApkInfo: XApkInfo) {
                        val builder = MaterialDialog(context)
                        val dialogContext = builder.context
                        // The version is shown as the name followed by the code in parentheses,
                        // e.g. 1.2(12).
                        val info = dialogContext.getString(R.string.menu_app_info_hit,
                                xApkInfo.versionName + "(" + xApkInfo.versionCode + ")",
                                xApkInfo.packageName,
                                xApkInfo.minSdkVersion,
                                SizeFormatter.format(xApkInfo.appSize),
                                DateFormatter.format(
                                    DateFormatter.toDate(
                                        xApkInfo.lastModified
                                    )
                                )
                        )
                        val contentText = StringUtils.htmlToText(info)
                        builder.title(null, xApkInfo.label)
                        builder.message(null, contentText)
                        builder.negativeButton(android.R.string.cancel)
                        builder.positiveButton(R.string.install) {
                            ApkInstaller.installXApk(context, xApkInfo)
                        }
                        builder.show()
                    }

                    override fun rxOnError(apiException: ApiException) {
                        ToastUtils.show(context, R.string.xapk_file_error)
                    }
                })
    }

    /**
     * Because this runs inside Observable.create, an IOException thrown here is delivered to the
     * emitter as an error instead of escaping to the caller.
     */
    @Throws(IOException::class)
    private fun parseXApk(filePath: String, emitter: ObservableEmitter<XApkInfo>) {
        val apkAssetBean = ApkAssetReader.readXApk(File(filePath))
        if (apkAssetBean != null && apkAssetBean.xapkInfo != null) {
            val data = apkAssetBean.xapkInfo!!
            emitter.onNext(data)
            emitter.onComplete()
        } else {
            emitter.onError(Throwable())
        }
    }

    /**
     * URIs with no scheme, or a scheme other than file or content, are ignored.
     */
    fun handleLink(mContext: Context, linkUri: Uri) {
        val scheme = linkUri.scheme ?: return
        when (scheme) {
            "file", "content" -> {
                // The URI is resolved to a filesystem path so the existence check and the readers
                // can open it as a File.
                val linkPath = UriUtils.getRealPath(mContext, linkUri)
                // Suffix checks ignore case, so a path ending in .XAPK still matches. XAPK is
                // tested before APKS, and a path matching neither shows nothing.
                if (linkPath.endsWith(ApkAssetType.XAPK.suffix, true)) {
                    installXApkDialog(mContext, linkPath)
                } else if (linkPath.endsWith(ApkAssetType.Apks.suffix, true)) {
                    installApksDialog(mContext, linkPath)
                }
            }
            else -> return
        }
    }
}
