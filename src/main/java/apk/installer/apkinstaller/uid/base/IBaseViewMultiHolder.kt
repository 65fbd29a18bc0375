/*
 * Base view holder whose bindData stores the bound item in itemView's tag.
 */
package apk.installer.apkinstaller.uid.base

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder

abstract class IBaseViewMultiHolder<T>(itemView: View) : BaseViewHolder(itemView) {
    open fun bindData(data: T) {
        itemView.tag = data
    }
}
