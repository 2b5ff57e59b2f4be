/*
 * Holds the colours and text styles of the purpose details screen as mutable fields. The colours
 * stay null and the texts keep their TextProperty defaults until a caller such as
 * PcComponent.getParentUiProperty fills them. textProperties collects the text styles so that one
 * loop can colour all of them.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

import textproperties.TextProperty

/** The purpose details' look, as parsed from the stored PC data over the parent defaults. */
class UiProperty {
    var backButtonProperty = ImageProperty(0)
    var backgroundColor: String? = null
    var toggleActiveColor: String? = null
    var toggleInactiveColor: String? = null
    var toggleThumbColor: String? = null
    var summaryTitleTextProperty = TextProperty()
    var subTitleTextProperty = TextProperty()
    var summaryTitleDescriptionTextProperty = TextProperty()
    var alwaysActiveTextProperty = TextProperty()
    var consentTitleTextProperty = TextProperty()
    var legitInterestTitleTextProperty = TextProperty()
    /**
     * textProperties reads each link's linkTextProperty at the moment it is called, so a list
     * taken before a link is replaced still points at the old text.
     */
    var sdkListLinkProperty = LinkProperty()
    var vendorListLinkProperty = LinkProperty()
    var fullLegalTextLinkProperty = LinkProperty()

    /** The texts that take a colour, the links' texts included. */
    fun textProperties(): List<TextProperty> = listOf(
        summaryTitleTextProperty, subTitleTextProperty, summaryTitleDescriptionTextProperty,
        alwaysActiveTextProperty, consentTitleTextProperty, legitInterestTitleTextProperty,
        sdkListLinkProperty.linkTextProperty, vendorListLinkProperty.linkTextProperty, fullLegalTextLinkProperty.linkTextProperty,
    )
}
