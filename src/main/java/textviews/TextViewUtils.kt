/*
 * Styles TextViews on the consent screen from PcDataConfig: link colours, the vendor-list title,
 * and the powered-by line.
 */
package textviews

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.PcDataConfig

object TextViewUtils {
    @JvmStatic
    fun setLinkColor(view: TextView, color: String) {
        // Color.parseColor throws IllegalArgumentException for an unknown colour string, so color
        // must be a valid value such as "#RRGGBB".
        view.setTextColor(Color.parseColor(color))
        view.setLinkTextColor(Color.parseColor(color))
    }

    /** The manage-services title shows only when the PC data turned it on ("show" is "true"). */
    @JvmStatic
    fun applyVendorListStyle(view: TextView, configuration: OTConfiguration?, config: PcDataConfig) {
        val title = config.vendorSdkTitleTextProperty
        // Any letter case of "true" shows the title, so "TRUE" shows it and "yes" hides it; hiding
        // returns before the text or colour is touched.
        if (!title.show.equals("true", ignoreCase = true)) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        view.text = title.text
        if (!title.textColor.isNullOrEmpty()) view.setTextColor(Color.parseColor(title.textColor))
        // The font value is a size in sp, and a missing or non-numeric value leaves the current
        // size in place.
        title.fontProperty?.value?.toFloatOrNull()?.let { view.textSize = it }
    }

    /** The powered-by line shows only when the PC data asks for the logo line (showOTLogo). */
    @JvmStatic
    fun applyPoweredBy(view: TextView, configuration: OTConfiguration?, config: PcDataConfig) {
        view.visibility = if (config.showOTLogo) View.VISIBLE else View.GONE
        // The text and colour are applied whether the line is visible or hidden.
        view.setText(R.string.ot_powered_by)
        if (!config.linkTextColor.isNullOrEmpty()) view.setTextColor(Color.parseColor(config.linkTextColor))
    }
}
