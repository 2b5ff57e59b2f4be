/*
 * Builds a string-valued Bundle from pairs; a repeated key keeps its last value.
 */
package bundles

import android.os.Bundle

object BundleUtils {
    @JvmStatic
    fun bundleOf(vararg pairs: Pair<String, String?>): Bundle =
        Bundle().apply { for ((key, value) in pairs) putString(key, value) }
}
