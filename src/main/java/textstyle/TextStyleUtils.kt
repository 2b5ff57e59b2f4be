/*
 * Changes a TextView's style while keeping its current typeface family.
 */
package textstyle

import android.widget.TextView

object TextStyleUtils {
    /** Applies a Typeface style (bold, italic) to the view's current typeface. */
    @JvmStatic
    fun setTypefaceStyle(view: TextView, style: Int) {
        view.setTypeface(view.typeface, style)
    }
}
