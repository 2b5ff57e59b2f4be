/*
 * Pairs a preference center component built from the context with FragmentUtils as the merger;
 * kind and flags are only stored.
 */
package builders

import android.content.Context
import app.consent.FragmentUtils
import components.PcComponent

/** Gives the preference center its default look (component) and the step that merges it in. */
class PcUiBuilder(context: Context, val kind: Int, val flags: Byte) {
    val component = PcComponent(context)
    val propertyMerger = FragmentUtils
}
