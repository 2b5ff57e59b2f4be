/*
 * Preference and logging helpers: getBoolean reads a flag stored as a string through
 * BooleanParser, and logError sends a JSON failure to OTLogger under the caller's tag and level.
 */
package prefs

import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import org.json.JSONException
import parsing.BooleanParser

object LogUtils {
    /**
     * Flags such as OT_ENABLE_MULTI_PROFILE are stored as the strings "true" and "false"; an absent
     * flag gives the default.
     */
    @JvmStatic
    fun getBoolean(default: Boolean, preferences: SharedPreferences, key: String): Boolean =
        BooleanParser.parse(preferences.getString(key, default.toString()))

    @JvmStatic
    fun logError(msg: String, error: JSONException, tag: String, level: Int) {
        // The logged text is msg followed directly by the exception's message, with no separator.
        OTLogger.log(tag, level, msg + error.message)
    }
}
