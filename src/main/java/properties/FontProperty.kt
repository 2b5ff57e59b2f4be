/*
 * Holds font or logo settings from the UI data, and resolveStyle turns a stored style name into a
 * Typeface constant for a TextView.
 */
package properties

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

/**
 * A text's font (value is its size in sp) or, for kind 2, the logo (value is its URL).
 */
class FontProperty(val kind: Int = 0) {
    var show: String = "false"
    var visibility: Int = View.VISIBLE
    var value: String? = null
    var contentDescription: String? = null
    var typefaceKey: String? = null
    var fontName: String? = null
    var fontStyle: String? = null

    /**
     * Returns value unchanged; for kind 2 that string is the logo URL.
     */
    fun urlString(): String? = value

    /**
     * Example: "BoldItalic" lowercases to "bolditalic" and gives BOLD_ITALIC, while null or
     * "regular" keeps the view's style, or NORMAL when the view has no typeface.
     */
    companion object {
        /** "bold", "italic" or "bolditalic" in any case; anything else keeps the view's style. */
        @JvmStatic
        fun resolveStyle(view: TextView, fontStyle: String?): Int =
            when (fontStyle?.lowercase()) {
                "bold" -> Typeface.BOLD
                "italic" -> Typeface.ITALIC
                "bolditalic" -> Typeface.BOLD_ITALIC
                else -> view.typeface?.style ?: Typeface.NORMAL
            }
    }
}
