/*
 * Picks the SharedPreferences that hold the CMP data: the multi-profile flag decides whether the
 * shared CMP file is returned as is or wrapped for the active profile.
 */
package profiles

import android.content.Context
import android.content.SharedPreferences
import com.bumptech.glide.OTUtils
import com.lansano.otpublishers.headless.Internal.Preferences.PreferenceStore
import prefs.LogUtils

object ProfileUtils {
    /**
     * The flag defaults to false, so a flag that was never stored means single-profile mode.
     */
    @JvmStatic
    fun isMultiProfileEnabled(context: Context): Boolean =
        LogUtils.getBoolean(false, OTUtils.getDefaultUserPreferences(context), "OT_ENABLE_MULTI_PROFILE")

    /** The CMP preferences: the active profile's in multi-profile mode. */
    @JvmStatic
    fun cmpPreferences(context: Context): SharedPreferences {
        val prefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE)
        return if (isMultiProfileEnabled(context)) {
            // An absent active profile id is passed on as an empty string.
            PreferenceStore(context, prefs, prefs.getString("OT_ACTIVE_PROFILE_ID", ""))
        } else prefs
    }
}
