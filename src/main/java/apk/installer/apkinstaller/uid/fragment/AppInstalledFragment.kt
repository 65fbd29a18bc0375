/*
 * Shows AppManager's installed-app list in a RecyclerView and refreshes it while the fragment is
 * started. Between onStart and onStop it is registered on the event bus. Each AppInfoHolder event,
 * which AppManager posts for every add, replace or removal, makes it reload the whole list.
 */
package apk.installer.apkinstaller.uid.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import apk.installer.apkinstaller.R
import apk.installer.apkinstaller.misc.ScrollStateListener
import apk.installer.apkinstaller.uid.fragment.adapter.AppInstalledAdapter
import apk.installer.apkinstaller.utils.AppManager
import app.core.AppInfoHolder
import app.core.EventBusHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Lists the installed apps kept by AppManager and follows its changes.
 */
class AppInstalledFragment : Fragment() {

    private val adapter = InstalledAppsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.activity = requireActivity()
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(ScrollStateListener())
    }

    override fun onStart() {
        super.onStart()
        EventBusHelper.register(this)
        // Changes made while stopped were not delivered.
        adapter.setNewData(AppManager.apps.toMutableList())
    }

    override fun onStop() {
        EventBusHelper.unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppsChanged(event: AppInfoHolder) {
        // The app carried by the event is ignored. The full list is read again, so adds,
        // replacements and removals all show the same way.
        adapter.setNewData(AppManager.apps.toMutableList())
    }

    /** AppInstalledAdapter with its row layout. */
    private class InstalledAppsAdapter : AppInstalledAdapter() {
        init {
            mLayoutResId = R.layout.item_installed_app
        }
    }
}
