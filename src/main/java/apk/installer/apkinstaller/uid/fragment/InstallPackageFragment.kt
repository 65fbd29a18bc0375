/*
 * Scans the external storage for package files and lists them, asking for storage access when it
 * is missing. When access is granted, onResume starts a scan; otherwise it asks once: a runtime
 * permission request below Android 11, or a confirm dialog leading to the all-files-access screen
 * from Android 11 on. The scan runs in an Rx stream bound to the context's lifecycle. It walks the
 * storage, turns each matching file into an ApkAssetBean, and gives the resulting list to the
 * adapter.
 */
package apk.installer.apkinstaller.uid.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import apk.installer.apkinstaller.R
import apk.installer.apkinstaller.misc.ScrollStateListener
import apk.installer.apkinstaller.model.bean.ApiException
import apk.installer.apkinstaller.uid.fragment.adapter.InstallPackageAdapter
import apk.installer.apkinstaller.utils.LogUtils
import apk.installer.apkinstaller.utils.asset.ApkAssetReader
import apk.installer.apkinstaller.utils.bean.ApkAssetType
import apk.installer.apkinstaller.utils.hasStoragePermission
import apk.installer.apkinstaller.utils.io.FileUtils
import apk.installer.apkinstaller.utils.requestAllFilesAccess
import apk.installer.apkinstaller.utils.requestStoragePermission
import apk.installer.apkinstaller.utils.showConfirmDialog
import apk.installer.filter.PackageFileFilter
import asset.ApkAssetBean
import io.reactivex.Observable
import rx.RxObserver
import rx.RxTransformers

/**
 * Lists the APK, APKS and XAPK files found on the external storage.
 */
class InstallPackageFragment : Fragment() {

    private val adapter = InstallPackageAdapter(mutableListOf())

    // Storage access is asked for once per fragment instance.
    private var accessAsked = false

    // True while a scan runs, so a second one is not started.
    private var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(ScrollStateListener())
        adapter.setOnClickViewHolderCallback(object : InstallPackageAdapter.OnClickViewHolderCallback {
            override fun onItemClick(item: ApkAssetBean) {
                // The file was deleted; drop its row.
                val position = adapter.data.indexOf(item)
                // indexOf gives -1 when the item is no longer in the list, for example after a
                // rescan replaced the data, and then nothing is removed.
                if (position >= 0) adapter.remove(position)
            }
        })
    }

    /**
     * Also reached on return from the permission screens, so a fresh grant loads the list here.
     */
    override fun onResume() {
        super.onResume()
        val activity = requireActivity() as AppCompatActivity
        if (activity.hasStoragePermission()) {
            // Every resume with access rescans, so files added while the user was away show up.
            // The loading flag keeps this from starting a scan while one is still running.
            loadPackages()
        } else if (!accessAsked) {
            accessAsked = true
            requestAccess(activity)
        }
    }

    private fun requestAccess(activity: AppCompatActivity) {
        // Below Android 11 the runtime storage permission is enough. From Android 11 on, access to
        // all files is granted on a system settings screen, and the app returns from it through
        // onResume.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // The callback runs granted or not, so the grant is checked again.
            activity.requestStoragePermission {
                if (activity.hasStoragePermission()) loadPackages()
            }
        } else {
            // Cancel does nothing, and accessAsked is already true, so this instance does not show
            // the dialog again.
            activity.showConfirmDialog(
                getString(R.string.storage_access_title),
                getString(R.string.storage_access_message),
                callback = { activity.requestAllFilesAccess() },
                cancel = {}
            )
        }
    }

    private fun loadPackages() {
        if (loading) return
        loading = true
        val context = requireContext()
        // Both rxOnNext and rxOnError clear loading, so the next resume can scan again after a
        // success or a failure.
        Observable.fromCallable<List<ApkAssetBean>> { readPackages() }
            .compose(RxTransformers.applySchedulers<List<ApkAssetBean>>(context))
            .compose(RxTransformers.bindLifecycle<List<ApkAssetBean>>(context))
            .subscribe(object : RxObserver<List<ApkAssetBean>>() {
                override fun rxOnNext(t: List<ApkAssetBean>) {
                    loading = false
                    adapter.setNewData(t.toMutableList())
                }

                override fun rxOnError(apiException: ApiException) {
                    loading = false
                    LogUtils.log("InstallPackageFragment", "scan failed: ${apiException.message}")
                }
            })
    }

    /**
     * Walks the whole external storage; files that cannot be read are left out.
     */
    private fun readPackages(): List<ApkAssetBean> =
        FileUtils.listFilesRecursive(FileUtils.getExternalDir(), PackageFileFilter()).mapNotNull {
            val name = it.name.lowercase()
            // Names are lower-cased before the suffix checks, so upper-case endings match too. A
            // file the filter passed but with no known ending maps to null and is dropped.
            when {
                name.endsWith(ApkAssetType.Apk.suffix) -> ApkAssetReader.readApk(it)
                name.endsWith(ApkAssetType.Apks.suffix) -> ApkAssetReader.readApks(it)
                name.endsWith(ApkAssetType.XAPK.suffix) -> ApkAssetReader.readXApk(it)
                else -> null
            }
        }
}
