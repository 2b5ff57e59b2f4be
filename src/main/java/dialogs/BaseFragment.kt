/*
 * Lets subclasses write the shorter two-argument onCreateView, and adds require accessors that
 * throw instead of returning null when the fragment is detached. initFragment picks a full-window
 * style without a title. isConfigurationChange starts false and is only a settable flag here.
 */
package dialogs

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * The screens' base: a framework DialogFragment with the calls the screens make on it.
 */
abstract class BaseFragment : DialogFragment() {
    var isConfigurationChange = false

    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View

    /**
     * The saved state is not passed to the two-argument version.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        onCreateView(inflater, container)

    fun requireContext(): Context = context ?: throw IllegalStateException("$this is not attached to a context")

    fun requireActivity(): Activity = activity ?: throw IllegalStateException("$this is not attached to an activity")

    /** The screen fills the window, without a title bar. */
    fun initFragment() {
        // setStyle takes effect only if it is called before the dialog is created, for example in
        // onCreate.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
    }
}
