package apk.installer.sheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import apk.installer.apkinstaller.R

import databinding.BottomSheetAlertBinding

/**
 * Simple informational bottom sheet with optional negative action.
 */
class BottomSheetAlertDialog(
    private val title: String = "",
    private val description: String = "",
    private val showNegativeButton: Boolean = false,
    private val onConfirm: (() -> Unit)? = null,
    private val buttonTextRes: Int = R.string.okay,
    private val cancelable : Boolean = true,
    private val onNegative: (() -> Unit)? = null,
    private val onDismissed: (() -> Unit)? = null,
) : BottomSheetBaseDialog(false, false) {

    /**
     * Reading this before onViewCreated runs throws UninitializedPropertyAccessException.
     */
    lateinit var binding: BottomSheetAlertBinding

    private fun onConfirmClicked(owner: BottomSheetAlertDialog, view : View) {
        // Confirm calls dismiss() before its callback, while the negative path runs its callback first;
        // keep this order if callbacks depend on it.
        owner.dismiss()
        owner.onConfirm?.invoke()
    }

    private fun onNegativeClicked(owner: BottomSheetAlertDialog, view : View) {
        owner.onNegative?.invoke()
        owner.dismiss()
    }

    /**
     * The inflater is cloned with AppTheme, so the layout uses that theme whatever the host's
     * theme is.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? = inflater.cloneInContext(ContextThemeWrapper(context, R.style.AppTheme))
        .inflate(R.layout.bottom_sheet_alert, group, false)

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // Only outside-touch cancelling follows cancelable; dialog may be null, in which case
        // nothing changes.
        dialog?.setCanceledOnTouchOutside(cancelable)

        binding = BottomSheetAlertBinding.bind(view)
        binding.titleView.text = title
        binding.descriptionView.text = description

        // Visibility is only ever raised here, so the layout's default applies when the flag is
        // false.
        if (showNegativeButton) {
            binding.negativeButton.visibility = View.VISIBLE
        }

        binding.confirmButton.text = getString(buttonTextRes)
        binding.confirmButton.setOnClickListener { onConfirmClicked(this, it) }
        // The listener is set even when the button stays hidden.
        binding.negativeButton.setOnClickListener { onNegativeClicked(this, it) }

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after super on every dismissal reported to this fragment.
        onDismissed?.invoke()
    }
}
