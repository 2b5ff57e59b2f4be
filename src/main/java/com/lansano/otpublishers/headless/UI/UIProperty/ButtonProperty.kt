/*
 * Holds one button's style as mutable fields: colours as strings for Color.parseColor, and
 * borderRadius as dp in text, which applyButtonBackground parses.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View
import properties.FontProperty

/** A button's text, colours and shape; priority orders the buttons (below 10 on top). */
class ButtonProperty {
    var text: String? = null
    var textColor: String? = null
    val fontProperty = FontProperty()
    var visibility: Int = View.VISIBLE
    var backgroundColor: String? = null
    var borderRadius: String = ""
    var borderColor: String? = null
    var priority: Int = 0
}
