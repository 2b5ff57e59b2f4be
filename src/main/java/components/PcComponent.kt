/*
 * Builds fresh default style objects for the preference center and the purpose details, and every
 * call returns a new instance that the caller may overwrite with stored values. Both builders
 * share the four colour constants, so changing ACCENT recolours the toggles, links and button
 * backgrounds together.
 */
package components

import accessibility.AccessibilityFlags
import android.content.Context
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.PcDataConfig
import com.lansano.otpublishers.headless.UI.UIProperty.UiProperty

/**
 * The screens' default look, which the stored PC data overrides: dark text on white, a blue accent.
 */
class PcComponent(val context: Context) {
    fun defaultPcUiProperty(): PcDataConfig = PcDataConfig().apply {
        backgroundColor = BACKGROUND
        toggleActiveColor = ACCENT
        toggleInactiveColor = INACTIVE
        lineBreakColor = INACTIVE
        linkTextColor = ACCENT
        copyToastText = context.getString(R.string.ot_ds_id_copied)
        closeButtonProperty.imageProperty.color = TEXT
        for (text in textProperties()) text.textColor = TEXT
        for (button in buttonProperties()) {
            // The buttons are inverted, with white text on the accent colour.
            button.textColor = BACKGROUND
            button.backgroundColor = ACCENT
        }
    }

    fun getParentUiProperty(): UiProperty = UiProperty().apply {
        backgroundColor = BACKGROUND
        toggleActiveColor = ACCENT
        toggleInactiveColor = INACTIVE
        toggleThumbColor = BACKGROUND
        backButtonProperty.color = TEXT
        backButtonProperty.voiceOverText = context.getString(R.string.ot_back)
        // This list includes the three link texts, so the links start in TEXT here, whereas
        // defaultPcUiProperty sets linkTextColor to ACCENT.
        for (text in textProperties()) text.textColor = TEXT
    }

    fun accessibilityFlags(): AccessibilityFlags? = AccessibilityFlags()

    private companion object {
        const val BACKGROUND = "#FFFFFF"
        const val TEXT = "#333333"
        const val ACCENT = "#1F6FEB"
        const val INACTIVE = "#9E9E9E"
    }
}
