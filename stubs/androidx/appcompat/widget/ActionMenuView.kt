// Stand-in for appcompat's ActionMenuView, holding only the members this library reads (their
// minified names W, e0 and V, which no served appcompat has). A plain row of views.
package androidx.appcompat.widget

import android.content.Context
import android.widget.LinearLayout
import menu.MenuCallback

/**
 * Extends LinearLayout, not appcompat's LinearLayoutCompat, and lacks the XML-inflation
 * constructor.
 */
class ActionMenuView(context: Context) : LinearLayout(context) {
    /** Told when the menu's mode changes. */
    var W: MenuCallback? = null

    /** Told when an item is chosen; a Toolbar installs one that holds the toolbar. */
    var e0: Any? = null

    /** Shows the overflow menu; null until one is set. */
    var V: OverflowPresenter? = null

    fun interface OverflowPresenter {
        fun isOverflowShowing(): Boolean
    }
}
