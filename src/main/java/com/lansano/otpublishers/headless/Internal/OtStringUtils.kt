/*
 * Holds string checks on type names and a helper that opens a link in an external app.
 */
package com.lansano.otpublishers.headless.Internal

import android.content.Context
import android.content.Intent
import android.net.Uri

object OtStringUtils {
    @JvmStatic
    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()

    /**
     * Opens the url in the device's browser; an empty url opens nothing.
     */
    @JvmStatic
    fun openUrl(context: Context, url: String?) {
        if (isEmpty(url)) return
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the viewer. When no app can
        // handle the URL, startActivity throws ActivityNotFoundException.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** An IAB special purpose, e.g. "IAB2_SPL_PURPOSE" or "IAB2V2_SPL_PURPOSE". */
    @JvmStatic
    fun isSpecialPurpose(type: String): Boolean = type.startsWith("IAB") && type.endsWith("_SPL_PURPOSE")

    /** An IAB feature or special feature, e.g. "IAB2_FEATURE" or "IAB2_SPL_FEATURE". */
    @JvmStatic
    fun isFeature(type: String): Boolean = type.startsWith("IAB") && type.endsWith("FEATURE")
}
