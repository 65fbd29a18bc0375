package dialog

import androidx.fragment.app.DialogFragment

/**
 * Plain base of the app's dialog fragments.
 */
open class BaseDialogFragment : DialogFragment()
