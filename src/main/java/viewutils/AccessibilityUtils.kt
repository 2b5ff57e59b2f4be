/*
 * Sets accessibility features on TextViews: heading status, and the delegate that handles link
 * accessibility.
 */
package viewutils

import android.widget.TextView
import com.lansano.otpublishers.headless.UI.extensions.LinkAccessibilityDelegate

object AccessibilityUtils {
    @JvmStatic
    fun setHeading(view: TextView, isHeading: Boolean) {
        view.isAccessibilityHeading = isHeading
    }

    @JvmStatic
    fun setDelegate(view: TextView, delegate: LinkAccessibilityDelegate) {
        // Replaces any delegate that was set before.
        view.accessibilityDelegate = delegate
    }
}
