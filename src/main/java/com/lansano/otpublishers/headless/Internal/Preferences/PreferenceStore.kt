package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context
import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Internal.profile.ProfileManager

/**
 * The preferences of one profile in multi-profile mode: reads and writes go to that profile's
 * file, whichever base file the caller would read otherwise.
 */
class PreferenceStore(
    context: Context?,
    val basePreferences: SharedPreferences,
    val profileId: String?,
) : SharedPreferences by context!!.getSharedPreferences(
    "com.lansano.otpublishers.headless.preference.OTT_USER_" + ProfileManager(context).getProfileSuffix(profileId),
    Context.MODE_PRIVATE,
)
