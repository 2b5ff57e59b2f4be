/*
 * Holds what a preference-center screen needs: layout and template flags, optional label texts, a
 * UI config and per-purpose data.
 */
package com.lansano.otpublishers.headless.cmp.ui.datamodels

import com.lansano.otpublishers.headless.UI.UIProperty.PcDataConfig
import com.lansano.otpublishers.headless.UI.UIProperty.UiProperty

/**
 * pcUIProperty, pcDetailProperty and purposeData are vars that can be replaced after construction;
 * the last two start as null.
 */
internal data class PCData(
    val useRTL: Boolean,
    val isIabV2Template: Boolean,
    val consentText: String?,
    val legIntText: String?,
    val illustrationsTitleText: String?,
    val allowAllConsentText: String?,
    val sdkLevelOptOutShow: Boolean,
    val sdkListLabel: String?,
    val buttonBorderShow: Boolean,
    val showOTLogo: Boolean,
    var pcUIProperty: PcDataConfig,
    var pcDetailProperty: UiProperty?=null,
    var purposeData: PurposeData? = null,
)
