/*
 * Holds display settings supplied by the host; the typeface map is private and read only through
 * key lookup.
 */
package com.lansano.otpublishers.headless.Public.DataModel

import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * What the host configures for the screens: the preference center's offline logo and the
 * typefaces that text styles name by key.
 */
class OTConfiguration(
    val pcLogo: Drawable? = null,
    private val typefaces: Map<String, Typeface> = emptyMap(),
) {
    /**
     * A null or unknown key gives null.
     */
    fun getOtTypeFaceMap(key: String?): Typeface? = typefaces[key]
}
