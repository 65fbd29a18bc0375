/*
 * Builds a BottomSheetDialog with no dimming and outside-touch cancelling, then, once it is shown,
 * finds the sheet's container view and forces it expanded. Constructor flags add extras:
 * fullHeight stretches the container to match its parent before expanding, and
 * transparentBackground clears its color afterwards.
 */
package apk.installer.sheet

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import dialog.BaseDialogFragment

/**
 * Base bottom sheet that opens expanded and can optionally fill the height or drop its background.
 */
open class BottomSheetBaseDialog(
    private val fullHeight: Boolean = false,
    private val transparentBackground: Boolean = false
) : BaseDialogFragment() {

    /**
     * Holds the attached context cast to AppCompatActivity between attach and detach; it is null
     * otherwise.
     */
    private var hostActivity: AppCompatActivity? = null

    /**
     * This runs from the show listener, after the sheet view exists; the !! throws if the
     * design_bottom_sheet id is missing from the dialog's layout.
     */
    private fun configureSheet(owner: BottomSheetBaseDialog, dialogInterface: DialogInterface) {
        val sheetDialog = dialogInterface as BottomSheetDialog
        val bottomSheet = sheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        when {
            owner.fullHeight -> {
                owner.expandSheet(bottomSheet!!)
            }
        }

        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        when {
            owner.transparentBackground -> {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    /**
     * The layout params are assigned back to the view so that it applies the new MATCH_PARENT
     * height.
     */
    private fun expandSheet(view: View) {
        val layoutParams = view.layoutParams
        layoutParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams = layoutParams
        val behavior = BottomSheetBehavior.from(view)
        behavior.peekHeight = 5000
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Using as? gives null for a host that is not an AppCompatActivity instead of throwing.
        hostActivity = activity as? AppCompatActivity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as? AppCompatActivity
    }

    override fun onDetach() {
        super.onDetach()
        hostActivity = null
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext())
        // A dim amount of 0 leaves the content behind the sheet undimmed; if window is null, this
        // step is skipped.
        dialog.window?.setDimAmount(0f)
        dialog.setCanceledOnTouchOutside(true)
        // The sheet container exists only after the dialog is shown, so configuration waits for
        // this listener.
        dialog.setOnShowListener { dialogInterface ->
            configureSheet(this, dialogInterface)
        }

        return dialog
    }
}
