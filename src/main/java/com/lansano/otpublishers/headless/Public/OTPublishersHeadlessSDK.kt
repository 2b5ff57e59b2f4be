/*
 * Keeps pending consent changes in memory and merges them into the stored JSON maps on
 * saveConsent. Reads check pending values first and storage second, so an update shows at once.
 * That update is lost on resetUpdatedConsent, or if the object is dropped before a save.
 * saveConsent alone writes, and it empties the pending maps afterwards.
 */
package com.lansano.otpublishers.headless.Public

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.bumptech.glide.OTUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import org.json.JSONArray
import org.json.JSONObject
import profiles.ProfileUtils

/**
 * The consent store behind the screens. Stored consent lives in the CMP preferences (the active
 * profile's in multi-profile mode) as JSON maps of groupId to 1 (on) or 0 (off); update calls
 * record changes that the local getters return at once and saveConsent stores.
 */
class OTPublishersHeadlessSDK(val context: Context) {
    private val updatedConsent = HashMap<String, Int>()
    private val updatedLegitInterest = HashMap<String, Int>()
    private val updatedSdkConsent = HashMap<String, Int>()

    private fun cmpPreferences(): SharedPreferences = ProfileUtils.cmpPreferences(context)

    /**
     * A missing or empty key reads as {}; stored text that is not a JSON object throws
     * JSONException.
     */
    private fun storedMap(key: String): JSONObject =
        JSONObject(cmpPreferences().getString(key, null).takeUnless { it.isNullOrEmpty() } ?: "{}")

    /**
     * Gives "" when no active profile was stored.
     */
    fun getCurrentActiveProfile(): String? =
        OTUtils.getDefaultUserPreferences(context).getString("OT_ACTIVE_PROFILE_ID", "")

    /** 1 on, 0 off, -1 for a group with no consent stored or updated. */
    fun getPurposeConsentLocal(groupId: String): Int =
        updatedConsent[groupId] ?: storedMap("OT_CMP_CONSENT_STATUS_MAP").optInt(groupId, -1)

    fun getPurposeLegitInterestLocal(groupId: String): Int =
        updatedLegitInterest[groupId] ?: storedMap("OT_CMP_LI_STATUS_MAP").optInt(groupId, -1)

    fun updatePurposeConsent(groupId: String, isOn: Boolean) {
        updatedConsent[groupId] = if (isOn) 1 else 0
    }

    fun updatePurposeLegitInterest(groupId: String, isOn: Boolean) {
        updatedLegitInterest[groupId] = if (isOn) 1 else 0
    }

    fun updateSDKConsentStatus(sdkId: String, isOn: Boolean) {
        updatedSdkConsent[sdkId] = if (isOn) 1 else 0
    }

    /** Drops the changes made since the last save. */
    fun resetUpdatedConsent() {
        updatedConsent.clear()
        updatedLegitInterest.clear()
        updatedSdkConsent.clear()
    }

    /**
     * A source ending in "Allow All" turns every stored group on and one ending in "Reject All"
     * turns every group off but the always-active ones; any other source (Confirm) stores the
     * updated values. The time of the save becomes OTT_LAST_GIVEN_CONSENT.
     */
    fun saveConsent(source: String) {
        val allOn = source.endsWith("Allow All")
        if (allOn || source.endsWith("Reject All")) {
            // Earlier per-group and SDK toggles are discarded, so only the bulk choice is saved.
            resetUpdatedConsent()
            forEachGroup(groups()) { group ->
                val on = allOn || group.optBoolean("isAlwaysActive")
                // Reject All still sets always-active groups to 1, so always-active "C1" and plain
                // "C2" store 1 and 0.
                updatePurposeConsent(group.getString("groupId"), on)
                // Legitimate interest changes only for groups with hasLegIntOptOut; the rest keep
                // their stored status.
                if (group.optBoolean("hasLegIntOptOut")) updatePurposeLegitInterest(group.getString("groupId"), on)
            }
        }
        val editor = cmpPreferences().edit()
        for ((key, updated) in listOf(
            "OT_CMP_CONSENT_STATUS_MAP" to updatedConsent,
            "OT_CMP_LI_STATUS_MAP" to updatedLegitInterest,
            "OT_SDK_CONSENT_STATUS_MAP" to updatedSdkConsent,
        )) {
            // Stored values are overlaid, not replaced: {"C1":1,"C2":0} with pending C2=1 becomes
            // {"C1":1,"C2":1}, and untouched ids keep their values.
            val map = storedMap(key)
            for ((id, status) in updated) map.put(id, status)
            editor.putString(key, map.toString())
        }
        // apply updates the in-memory preferences at once and writes to disk later.
        editor.apply()
        // Stores milliseconds since the epoch as text, in the default-user preferences rather than
        // the CMP ones.
        OTUtils.getDefaultUserPreferences(context).edit().putString("OTT_LAST_GIVEN_CONSENT", System.currentTimeMillis().toString()).apply()
        OTLogger.log("OTPublishersHeadlessSDK", Log.DEBUG, "Consent saved from $source")
        resetUpdatedConsent()
    }

    private fun groups(): JSONArray =
        JSONArray(cmpPreferences().getString("OT_CMP_PC_GROUPS", null).takeUnless { it.isNullOrEmpty() } ?: "[]")

    /**
     * Walks depth first, each group before its children, so Allow All and Reject All also cover
     * nested groups.
     */
    private fun forEachGroup(groups: JSONArray, action: (JSONObject) -> Unit) {
        for (i in 0 until groups.length()) {
            val group = groups.getJSONObject(i)
            action(group)
            group.optJSONArray("children")?.let { forEachGroup(it, action) }
        }
    }
}
