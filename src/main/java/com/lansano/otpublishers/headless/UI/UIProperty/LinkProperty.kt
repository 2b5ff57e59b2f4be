/*
 * Describes a link's styling, target and spoken text.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

import textproperties.TextProperty

/** A link: its styled text, where it leads and what a screen reader says for it. */
class LinkProperty {
    var linkTextProperty = TextProperty()
    var url: String? = null
    var voiceOverText: String? = null

    /**
     * Falls back to the visible link text when the voice-over text is null or empty.
     */
    fun accessibilityText(): String? = voiceOverText.takeUnless { it.isNullOrEmpty() } ?: linkTextProperty.text
}
