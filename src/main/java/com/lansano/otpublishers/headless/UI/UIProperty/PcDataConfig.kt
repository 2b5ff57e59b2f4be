/*
 * Holds every configurable part of the preference center in mutable fields with blank defaults,
 * filled by a parser and then by FragmentUtils.mergeUiProperty. The merge walks textProperties and
 * buttonProperties, and their order decides which parsed and default entries it pairs, so both
 * configs list them alike. A styled text or button left out of these lists never has its colour
 * merged.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

import properties.FontProperty
import textproperties.TextProperty

/** The preference center's look, as parsed from the stored PC data over the defaults. */
class PcDataConfig {
    var backgroundColor: String? = null
    var toggleActiveColor: String? = null
    var toggleInactiveColor: String? = null
    /**
     * Several flags here are the strings "true" or "false" rather than Booleans.
     */
    var showLineBreak: String = "false"
    var lineBreakColor: String? = null
    var consentText: String = ""
    var sdkLevelOptOutShow: String = "false"
    var useRtl: Boolean = false
    var regionAriaLabel: String = ""
    /**
     * The vendor SDK title starts with show set to "false", unlike the other texts here.
     */
    var vendorSdkTitleTextProperty = TextProperty().apply { show = "false" }
    var purposeTitleTextProperty = TextProperty()
    var dsIdTitleTextProperty = TextProperty()
    var timeStampTitleTextProperty = TextProperty()
    val vendorListLinkProperty = LinkProperty()
    val sdkListLinkProperty = LinkProperty()
    var showOTLogo: Boolean = false
    var alwaysActiveTextProperty = TextProperty()
    var itemTitleTextProperty = TextProperty()
    var linkTextColor: String? = null
    var summaryTitleTextProperty = TextProperty()
    var summaryTitleDescriptionTextProperty = TextProperty()
    var dsIdDescriptionTextProperty = TextProperty()
    val copyButtonProperty = ImageProperty(0)
    var showDsIdDetails: String = "false"
    var dsIdTextProperty = TextProperty()
    var timeStampTextProperty = TextProperty()
    var notYetConsentedTextProperty = TextProperty()
    var showDividerBar: Boolean = false
    /**
     * Starts null, unlike the other nested properties, which start as fresh objects.
     */
    var logoProperty: FontProperty? = null
    var acceptAllButtonProperty = ButtonProperty()
    var rejectAllButtonProperty = ButtonProperty()
    var confirmMyChoiceProperty = ButtonProperty()
    var closeButtonProperty = CloseButtonProperty()
    var policyLinkProperty = LinkProperty()
    var copyToastText: String? = null

    /** The texts that take a colour, the links' texts included. */
    fun textProperties(): List<TextProperty> = listOf(
        summaryTitleTextProperty, summaryTitleDescriptionTextProperty, purposeTitleTextProperty,
        vendorSdkTitleTextProperty, itemTitleTextProperty, alwaysActiveTextProperty, dsIdTitleTextProperty,
        dsIdTextProperty, dsIdDescriptionTextProperty, timeStampTitleTextProperty, timeStampTextProperty,
        policyLinkProperty.linkTextProperty, vendorListLinkProperty.linkTextProperty, sdkListLinkProperty.linkTextProperty,
    )

    /**
     * The close button's nested button counts too, so its colours merge with the others; the close
     * icon tint is merged separately.
     */
    fun buttonProperties(): List<ButtonProperty> =
        listOf(acceptAllButtonProperty, rejectAllButtonProperty, confirmMyChoiceProperty, closeButtonProperty.buttonProperty)
}
