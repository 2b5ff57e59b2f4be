/*
 * Maps the device layout direction and stored group JSON into values that the purpose screens use.
 * toPurposeData gives every PurposeData field a fallback when its key is absent, except groupId,
 * which must be present.
 */
package layouts

import android.content.Context
import android.view.View
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PurposeData
import org.json.JSONObject

object CategoryMapper {
    @JvmStatic
    fun isRtl(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * A stored group becomes its details: it has subgroups when "children" holds any, and it is an
     * IAB purpose when its "type" starts with "IAB".
     */
    internal fun toPurposeData(group: JSONObject): PurposeData {
        // For example, "IAB2_PURPOSE" makes an IAB purpose, while "COOKIE", an empty type, or
        // lowercase "iab" do not.
        val type = group.optString("type")
        // getString throws a JSONException when "groupId" is absent. Absent booleans read as
        // false, and purposeId reads as empty.
        return PurposeData(
            group.optBoolean("isAlwaysActive"),
            group.optString("descriptionType", "user_friendly"),
            group.optBoolean("hasLegIntOptOut"),
            group.optBoolean("hasConsentOptOut"),
            (group.optJSONArray("children")?.length() ?: 0) > 0,
            type.startsWith("IAB"),
            group.optString("groupDescriptionPosition", "bottom"),
            group.getString("groupId"),
            group.optBoolean("showSDKListLink"),
            group.optString("purposeId"),
            type,
            group.optBoolean("hasIllustrations"),
        )
    }
}
