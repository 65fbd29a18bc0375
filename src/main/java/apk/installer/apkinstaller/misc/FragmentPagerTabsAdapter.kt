/*
 * Serves a fixed array of fragments to a view pager. Each page title comes from a parallel array
 * at the same index, so titles needs an entry for every fragment position.
 */
package apk.installer.apkinstaller.misc

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentPagerTabsAdapter(fm: FragmentManager,
                               private val fragments: Array<Fragment>,
                               private val titles: Array<String>)
    : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position] ?: super.getPageTitle(position)
    }
}
