/*
 * Text settings for one label; show is compared as text with "true", and a FontProperty exists by
 * default.
 */
package textproperties

import android.view.View
import properties.FontProperty

class TextProperty {
    var text: String? = null
    var show: String = "true"
    var visibility: Int = View.VISIBLE
    var textColor: String? = null
    var textAlignment: String? = null
    var fontProperty: FontProperty? = FontProperty()
}
