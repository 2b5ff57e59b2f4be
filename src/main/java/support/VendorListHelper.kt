/*
 * Reads the CMP preferences that ProfileUtils chooses, which can be the active profile's, and
 * parses the stored JSON again on every request, so no result is cached.
 */
package support

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import profiles.ProfileUtils

/**
 * Reads the stored preference center data for the vendor and SDK lists: the lists' labels, and the
 * SDK ids ("sdks") of a group or subgroup.
 */
class VendorListHelper(val context: Context, val kind: Int) {
    /**
     * The preferences are chosen once at construction, so this instance does not see a later
     * profile switch.
     */
    private val preferences = ProfileUtils.cmpPreferences(context)

    val vendorLabels: List<String>
        get() {
            val general = JSONObject(preferences.getString("OT_CMP_PC_DATA", null) ?: "{}")
                .optJSONObject("pcUIData")?.optJSONObject("general") ?: return emptyList()
            // Empty labels are dropped, so the list has zero, one or two entries, with the vendors
            // label first.
            return listOf(general.optString("vendorsListLabel"), general.optString("sdkListLabel")).filter { it.isNotEmpty() }
        }

    fun getSdksOfGroup(groupId: String): JSONArray =
        findGroup(JSONArray(preferences.getString("OT_CMP_PC_GROUPS", null) ?: "[]"), groupId)?.optJSONArray("sdks") ?: JSONArray()

    /**
     * The search is depth-first: each group is checked before its children and the first match in
     * array order wins, so an id nested under g1 is found before g2 is read.
     */
    private fun findGroup(groups: JSONArray, groupId: String): JSONObject? {
        for (i in 0 until groups.length()) {
            val group = groups.getJSONObject(i)
            if (group.optString("groupId") == groupId) return group
            group.optJSONArray("children")?.let { findGroup(it, groupId) }?.let { return it }
        }
        return null
    }
}
