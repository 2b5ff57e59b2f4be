/*
 * Reads sample JSON from the test classpath and writes it into the SharedPreferences files the
 * library's screens read, so they open without a server. pcData() parses the file afresh on each
 * call, so a caller may edit the result, such as the logo URL, before passing it to store.
 */
package example

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** The host's part: the preference center data and groups a server would deliver, stored as the screens read them. */
object SampleData {
    fun pcData(): JSONObject = JSONObject(resource("pc_data.json"))

    fun groups(): JSONArray = JSONArray(resource("groups.json"))

    fun store(context: Context, pcData: JSONObject = pcData(), groups: JSONArray = groups()) {
        // commit() writes synchronously, so the data is in place before a screen is shown.
        context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE).edit()
            .putString("OT_CMP_PC_DATA", pcData.toString())
            .putString("OT_CMP_PC_GROUPS", groups.toString())
            .putString("OT_CMP_CONSENT_STATUS_MAP", JSONObject().put("C0001", 1).put("C0002", 0).put("IAB1", 1).toString())
            .putString("OT_CMP_LI_STATUS_MAP", JSONObject().put("IAB1", 1).toString())
            .commit()
        context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE).edit()
            .putString("OT_ACTIVE_PROFILE_ID", "3f1c9a52-7d0e-4b6a-9c1e-2a5d8f0b7e41")
            .commit()
    }

    private fun resource(name: String): String =
        SampleData::class.java.getResourceAsStream("/sample/$name")!!.bufferedReader().use { it.readText() }
}
