/*
 * Groups the icon, button and link settings of the close control, all mutable and replaceable.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** The close control: an icon, a text link or a button. */
class CloseButtonProperty {
    var buttonProperty = ButtonProperty()
    var imageProperty = ImageProperty(0)
    var showAsLink: Boolean = false
    var visibility: Int = View.VISIBLE
}
