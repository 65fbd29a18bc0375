package apk.installer.apkinstaller.uid.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import apk.installer.apkinstaller.R
import apk.installer.apkinstaller.ads.ApplovinAds
import apk.installer.apkinstaller.misc.FragmentPagerTabsAdapter
import apk.installer.apkinstaller.misc.LinkUrlManager
import apk.installer.apkinstaller.uid.base.BaseActivity
import apk.installer.apkinstaller.uid.fragment.AppInstalledFragment
import apk.installer.apkinstaller.uid.fragment.InstallPackageFragment
import apk.installer.apkinstaller.utils.showExitDialog
import app.core.AppIndexChecker
import com.google.android.material.tabs.TabLayout

/**
 * Two tabs: package files on the storage and installed apps. Opened .xapk/.apks links go to
 * LinkUrlManager.
 */
class MainActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    /**
     * Runs inside BaseActivity.onCreate, before the ads look up bannerContainer.
     */
    override fun initViews() {
        // Fragment order must match title order: index 0 is the package list, index 1 the
        // installed apps.
        setContentView(R.layout.activity_main)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = FragmentPagerTabsAdapter(
            supportFragmentManager,
            arrayOf<Fragment>(InstallPackageFragment(), AppInstalledFragment()),
            arrayOf(getString(R.string.tab_install_package), getString(R.string.tab_installed_apps))
        )
        // Tabs take their titles from the adapter, so this has to follow setting it.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on recreation too; only the link handling below is skipped then.
        AppIndexChecker.checkAppIndex(this, this)
        // A recreated activity has already handled its link.
        if (savedInstanceState == null) handleLink(intent)
    }

    // singleTask: later links arrive here
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleLink(intent)
    }

    private fun handleLink(intent: Intent?) {
        // Intents without data, such as a launcher start, are ignored.
        intent?.data?.let { LinkUrlManager.handleLink(this, it) }
    }

    /**
     * Asks before leaving; the loaded native ad, if any, moves into the dialog.
     */
    override fun onBackPressed() {
        showExitDialog { container ->
            ApplovinAds.nativeAdView?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                container.addView(it)
            }
        }
    }
}
