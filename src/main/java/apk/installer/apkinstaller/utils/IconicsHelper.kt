/*
 * Registers the Google Material icon font with Iconics and builds IconicsDrawable instances from
 * icons.
 */
package apk.installer.apkinstaller.utils

import android.app.Application
import android.content.Context
import android.graphics.Color
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon

object IconicsHelper {

    /**
     * Must run before drawables for GoogleMaterial icons are created, since their font is
     * registered here.
     */
    fun init(application: Application) {
        Iconics.init(application)
        Iconics.registerFont(GoogleMaterial())
    }

    fun createStyledIcon(mContext: Context, icon: IIcon): IconicsDrawable {
        // Styled icons are white and 18dp.
        return IconicsDrawable(mContext, icon).color(Color.WHITE).sizeDp(18)
    }

    fun createIcon(mContext: Context, icon: IIcon): IconicsDrawable {
        return IconicsDrawable(mContext, icon)
    }
}
