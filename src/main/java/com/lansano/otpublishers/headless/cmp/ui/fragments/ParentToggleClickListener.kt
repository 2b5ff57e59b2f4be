/*
 * Handles clicks on the parent toggles of a PurposeDetailsFragment and picks which switch to read
 * from the toggleIndex fixed at construction. Each branch reads that switch's checked state and
 * passes it back through the fragment's own methods. Consent toggles go to onParentConsentChanged
 * and updateSdkConsents. Legitimate-interest toggles go to the sdk, an outgoing ConsentEvent and
 * applySwitchColors. The fragment holds all state; this listener keeps only the fragment reference
 * and the index.
 */
package com.lansano.otpublishers.headless.cmp.ui.fragments

import android.util.Log
import android.view.View
import helpers.JsonHelper
import com.lansano.otpublishers.headless.Internal.Event.ConsentEvent
import org.json.JSONException
import prefs.LogUtils

/**
 * Each instance is bound to one switch. toggleIndex must match it: 0 reads consentSwitch, 1
 * consentSwitchTop, 2 legIntSwitchAlt, 3 consentSwitchAlt, 4 consentSwitchBottom, and any other
 * value legIntSwitch.
 */
internal class ParentToggleClickListener(
    private val fragment: PurposeDetailsFragment, private val toggleIndex: Int
) : View.OnClickListener {

    /**
     * The chosen switch must be non-null in the fragment at click time, because each branch
     * dereferences it with !!, which throws NullPointerException otherwise. The view argument is
     * not used.
     */
    override fun onClick(view: View?) {
        when (toggleIndex) {
            0 -> {
                try {
                    val groupId: String = fragment.groupId
                    // The parent change is applied first, and the switch is then read again to
                    // decide the SDK and subgroup updates.
                    fragment.onParentConsentChanged(
                        groupId,
                        fragment.consentSwitch!!.isChecked,
                        fragment.consentSwitch
                    )

                    val parentGroup = fragment.groupId
                    val isParentGroupConsentOn: Boolean = fragment.consentSwitch!!.isChecked

                    val firstPartyCookies =
                        fragment.groupJSON!!.optJSONArray("firstPartyCookies")
                    // SDK consents follow the parent only when the group JSON has a
                    // firstPartyCookies array that passes the JsonHelper check and has at least
                    // one entry. optJSONArray gives null for a missing key, so such groups skip
                    // this step.
                    if (!JsonHelper.isNullOrEmpty(firstPartyCookies) && firstPartyCookies.length() > 0) {
                        fragment.updateSdkConsents(parentGroup, isParentGroupConsentOn)
                    }

                    // The false flag marks this as a consent update for subgroups, in contrast to
                    // the true passed by the legitimate-interest branch.
                    fragment.updateSubGroupConsent(fragment.consentSwitch, false)

                } catch (e: JSONException) {
                    // A JSONException is logged and swallowed, so the later steps of this branch
                    // are skipped while the click still completes.
                    LogUtils.logError("Error in setting subgroup consent parent for parentGroupConsentToggle ", e, "OneTrust", Log.ERROR)
                }
            }

            // Same sequence as index 0, driven by consentSwitchTop.
            1 -> {
                try {
                    val groupId: String = fragment.groupId
                    fragment.onParentConsentChanged(
                        groupId,
                        fragment.consentSwitchTop!!.isChecked,
                        fragment.consentSwitchTop
                    )

                    val parentGroup = fragment.groupId
                    val isParentGroupConsentOn: Boolean = fragment.consentSwitchTop!!.isChecked

                    val firstPartyCookies =
                        fragment.groupJSON!!.optJSONArray("firstPartyCookies")
                    if (!JsonHelper.isNullOrEmpty(firstPartyCookies) && firstPartyCookies.length() > 0) {
                        fragment.updateSdkConsents(parentGroup, isParentGroupConsentOn)
                    }

                    fragment.updateSubGroupConsent(fragment.consentSwitchTop, false)

                } catch (e: JSONException) {
                    LogUtils.logError("Error in setting subgroup consent parent for parentGroupConsentToggleNonIab ", e, "OneTrust", Log.ERROR)
                }
            }

            2 -> {
                try {
                    val groupId: String = fragment.groupId
                    val value = fragment.legIntSwitchAlt!!.isChecked
                    // A checked switch maps to status 1 and an unchecked one to 0, so turning the
                    // switch off sends consentStatus 0.
                    val consentStatus = if (value) 1 else 0
                    fragment.sdk!!.updatePurposeLegitInterest(groupId, value)

                    // The event is built with the fixed codes 11 and 0. groupId and consentStatus
                    // are set on it before sendEvent hands it to the fragment's
                    // consentEventListener.
                    val legIntChangeEvent = ConsentEvent(
                        11,
                        0
                    )
                    legIntChangeEvent.groupId = groupId
                    legIntChangeEvent.consentStatus = consentStatus
                    fragment.uiUtils!!.sendEvent(
                        legIntChangeEvent,
                        fragment.consentEventListener
                    )
                    // The colors come from the value read before the sdk call, not from a second
                    // read of the switch.
                    fragment.applySwitchColors(fragment.legIntSwitchAlt!!, value)

                    // Update sub group leg int
                    fragment.updateSubGroupConsent(fragment.legIntSwitchAlt, true)

                } catch (e: JSONException) {
                    LogUtils.logError("Error in setting subgroup consent parent for parentGroupLegitIntToggle ", e, "OneTrust", Log.ERROR)
                }
            }

            // Unlike indexes 0 and 1, this branch updates SDK consents with no cookie check and
            // leaves subgroups unchanged.
            3 -> {
                // Update parent UI
                val groupId: String = fragment.groupId
                fragment.onParentConsentChanged(
                    groupId,
                    fragment.consentSwitchAlt!!.isChecked,
                    fragment.consentSwitchAlt
                )

                // Update all sdks for the current parent consent toggle
                val isConsentEnabled: Boolean = fragment.consentSwitchAlt!!.isChecked
                val currentGroupId = fragment.groupId
                fragment.updateSdkConsents(currentGroupId, isConsentEnabled)
            }

            // Same as index 3, driven by consentSwitchBottom.
            4 -> {
                // Update parent UI
                val groupId: String = fragment.groupId
                fragment.onParentConsentChanged(
                    groupId,
                    fragment.consentSwitchBottom!!.isChecked,
                    fragment.consentSwitchBottom
                )

                // Update all sdks for the current parent consent toggle
                val isConsentEnabled: Boolean = fragment.consentSwitchBottom!!.isChecked
                val currentGroupId = fragment.groupId
                fragment.updateSdkConsents(currentGroupId, isConsentEnabled)
            }

            else -> {
                // Fallback for any other index, negatives included. It takes the same steps as
                // index 2 on legIntSwitch, but it does not update subgroups and has no try block,
                // so any exception reaches the caller.
                val groupId: String = fragment.groupId
                val value = fragment.legIntSwitch!!.isChecked
                val consentStatus = if (value) 1 else 0
                fragment.sdk!!.updatePurposeLegitInterest(groupId, value)
                val legIntChangeEvent = ConsentEvent(
                    11,
                    0
                )
                legIntChangeEvent.groupId = groupId
                legIntChangeEvent.consentStatus = consentStatus
                fragment.uiUtils!!.sendEvent(
                    legIntChangeEvent,
                    fragment.consentEventListener
                )
                fragment.applySwitchColors(fragment.legIntSwitch!!, value)
            }
        }
    }
}
