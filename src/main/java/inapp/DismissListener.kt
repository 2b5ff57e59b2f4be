/*
 * Makes a single call that asks the implementer to close its dialog.
 */
package inapp

interface DismissListener {
    fun dismissDialog()
}
