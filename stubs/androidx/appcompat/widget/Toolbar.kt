// Stand-in for appcompat's Toolbar, holding only the members this library reads (their minified
// names d and l0, which no served appcompat has). A plain row of views with its menu view in it.
package androidx.appcompat.widget

import android.content.Context
import android.widget.LinearLayout
import menuhost.MenuHostHelper
import shared.CompositeHolder

/**
 * Appcompat's Toolbar extends ViewGroup; this one is a LinearLayout.
 */
class Toolbar(context: Context) : LinearLayout(context) {
    /** The menu view, which reports chosen items to this toolbar. */
    val d = ActionMenuView(context)

    /** The menu providers added to this toolbar. */
    val l0 = MenuHostHelper()

    init {
        d.e0 = CompositeHolder(0, this)
        addView(d)
    }
}
