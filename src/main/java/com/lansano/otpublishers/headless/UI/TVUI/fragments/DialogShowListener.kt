/*
 * Resizes a dialog fragment's window to match its parent in both directions each time the dialog
 * is shown; kind is stored but not read here.
 */
package com.lansano.otpublishers.headless.UI.TVUI.fragments

import android.app.DialogFragment
import android.content.DialogInterface
import android.view.ViewGroup

/**
 * Once the dialog shows, its window takes the whole screen. kind tells the screens apart (22 the
 * preference center, 21 the purpose details).
 */
class DialogShowListener(val fragment: DialogFragment, val kind: Int) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        fragment.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
