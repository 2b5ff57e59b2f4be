/*
 * Turns a profile id into a file-name suffix: null and "" both give DEFAULT, and any other id is
 * used as is.
 */
package com.lansano.otpublishers.headless.Internal.profile

import android.content.Context

/**
 * Names the per-profile preference file "…preference.OTT_USER_<suffix>": the suffix is the
 * profile id, or DEFAULT when no profile is active.
 */
class ProfileManager(val context: Context) {
    fun getProfileSuffix(profileId: String?): String =
        if (profileId.isNullOrEmpty()) "DEFAULT" else profileId
}
