/*
 * Describes an icon's visibility, tint and screen-reader text.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** An icon: its tint and the text a screen reader says for it. */
class ImageProperty(val kind: Int) {
    var visibility: Int = View.VISIBLE
    var color: String? = null
    var voiceOverText: String = ""

    /**
     * Empty text yields null rather than an empty label.
     */
    fun accessibilityLabel(): CharSequence? = voiceOverText.ifEmpty { null }
}
