/*
 * Only bind is offered, so the caller inflates bottom_sheet_alert itself. bind finds the title,
 * description, negative and confirm views by id, and the view must contain all four.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import apk.installer.apkinstaller.R

/**
 * Hand-written view binding of bottom_sheet_alert.
 */
class BottomSheetAlertBinding private constructor(
    val root: View,
    val titleView: TextView,
    val descriptionView: TextView,
    val negativeButton: Button,
    val confirmButton: Button
) {

    companion object {
        fun bind(view: View) = BottomSheetAlertBinding(
            view,
            view.findViewById(R.id.title_view),
            view.findViewById(R.id.description_view),
            view.findViewById(R.id.negative_button),
            view.findViewById(R.id.confirm_button)
        )
    }
}
