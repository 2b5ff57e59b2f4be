/*
 * Provides the view chores the consent screens share: themed inflation, styling of buttons,
 * dividers and text, font choice, event forwarding, and reading the screen's mode and size.
 * Instance methods need a UiHelper object, while the companion functions are static for Java
 * callers. Colours arrive as strings for Color.parseColor, and a null or empty colour usually
 * leaves the view as it is.
 */
package com.lansano.otpublishers.headless.UI.Helper

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.lansano.otpublishers.headless.Internal.Event.ConsentEvent
import com.lansano.otpublishers.headless.Internal.Event.EventListener
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import dialogs.OtThemeHelper
import properties.FontProperty
import textstyle.TextStyleUtils

/** View work shared by the screens. */
class UiHelper {
    /**
     * cloneInContext makes the layout inflate with the given context's theme. attachToRoot false
     * leaves attaching the view to the caller, while container still supplies layout params.
     */
    fun getOTView(context: Context, inflater: LayoutInflater, container: ViewGroup?, layout: Int): View =
        inflater.cloneInContext(context).inflate(layout, container, false)

    /** The bottom button bar stands out from the content: raised, padded. */
    fun setupButtonContainer(container: LinearLayout, context: Context) {
        // Values are in dp scaled to pixels: at density 2, elevation is 16 px and padding is 32 px
        // by 16 px.
        val density = context.resources.displayMetrics.density
        container.elevation = 8 * density
        container.setPaddingRelative((16 * density).toInt(), (8 * density).toInt(), (16 * density).toInt(), (8 * density).toInt())
    }

    fun sendEvent(event: ConsentEvent, listener: EventListener?) {
        OTLogger.log("OTUIHelper", Log.DEBUG, "Sending event ${event.eventType}")
        // The event is logged even when no listener is set, and is then dropped.
        listener?.onEvent(event)
    }

    /** Shows the text with its HTML markup rendered. */
    fun setText(context: Context, view: TextView, text: String?) {
        // FROM_HTML_MODE_COMPACT separates block elements with single line breaks; null or empty
        // text clears the view.
        view.text = if (text.isNullOrEmpty()) "" else Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
    }

    /**
     * The configured typeface for the font's key wins, then the named font family in the font's
     * style, then the style alone on the view's typeface.
     */
    fun applyFont(view: TextView, fontProperty: FontProperty, configuration: OTConfiguration?) {
        // A typeface key missing from the configuration falls through to the next choice instead
        // of failing.
        val configured = if (!fontProperty.typefaceKey.isNullOrEmpty()) configuration?.getOtTypeFaceMap(fontProperty.typefaceKey) else null
        val style = FontProperty.resolveStyle(view, fontProperty.fontStyle)
        when {
            // A configured typeface is set as it is, so the font's style is not applied to it.
            configured != null -> view.typeface = configured
            !fontProperty.fontName.isNullOrEmpty() -> view.typeface = Typeface.create(fontProperty.fontName, style)
            else -> TextStyleUtils.setTypefaceStyle(view, style)
        }
    }

    /** A divider shown as a bar: four times its usual thickness. */
    fun applyDividerBar(divider: View) {
        // Height becomes 4 dp in pixels, for example 12 px at density 3. layoutParams must already
        // exist, as they do once the view has been inflated into a parent.
        divider.layoutParams = divider.layoutParams.apply { height = (4 * divider.resources.displayMetrics.density).toInt() }
    }

    /** After a rotation the library's open dialogs fill the new screen again. */
    fun handleConfigurationChange(activity: Activity?, themeHelper: OtThemeHelper?) {
        // A null activity, or a dialog fragment whose dialog has no window, is skipped.
        activity?.fragmentManager?.fragments?.filterIsInstance<DialogFragment>()?.forEach {
            it.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    fun setSwitchColors(context: Context, switchView: SwitchCompat, thumbColor: String?, trackColor: String?) {
        if (!thumbColor.isNullOrEmpty()) switchView.thumbTintList = ColorStateList.valueOf(Color.parseColor(thumbColor))
        if (!trackColor.isNullOrEmpty()) switchView.trackTintList = ColorStateList.valueOf(Color.parseColor(trackColor))
    }

    companion object {
        /** The theme mode that picks the dark variant of a configured colour. */
        private const val DARK_MODE = 11
        private const val LIGHT_MODE = 10

        /**
         * Only the night bit of uiMode decides: night yes gives DARK_MODE, while night no or
         * undefined gives LIGHT_MODE.
         */
        @JvmStatic
        fun getThemeMode(context: Context, configuration: OTConfiguration?): Int =
            if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) DARK_MODE else LIGHT_MODE

        /** A filled, rounded button with an optional border. */
        @JvmStatic
        fun applyButtonBackground(context: Context, button: Button, buttonProperty: ButtonProperty, backgroundColor: String?, borderColor: String?) {
            // Without a background colour, the button keeps its current background, border
            // included.
            if (backgroundColor.isNullOrEmpty()) return
            val density = context.resources.displayMetrics.density
            button.background = GradientDrawable().apply {
                setColor(Color.parseColor(backgroundColor))
                // borderRadius is dp as text: "8" at density 2.5 gives a 20 px radius, and blank
                // or non-numeric text gives square corners.
                cornerRadius = (buttonProperty.borderRadius.toFloatOrNull() ?: 0f) * density
                // The stroke is one dp truncated to whole pixels, at least 1, so density 1.5 gives
                // 1 px and density 3 gives 3 px.
                if (!borderColor.isNullOrEmpty()) setStroke(density.toInt().coerceAtLeast(1), Color.parseColor(borderColor))
            }
        }

        /** "left", "right" or "center" (any case); anything else keeps the view's alignment. */
        @JvmStatic
        fun setTextAlignment(view: TextView, alignment: String?) {
            // lowercase makes "Left" and "LEFT" match, while null matches no branch.
            when (alignment?.lowercase()) {
                "left" -> view.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                "right" -> view.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                "center" -> view.gravity = Gravity.CENTER
            }
        }

        /** The screen's width for true, its height for false, in pixels. */
        @JvmStatic
        fun getScreenDimension(width: Boolean, activity: Activity): Int {
            val metrics = activity.resources.displayMetrics
            return if (width) metrics.widthPixels else metrics.heightPixels
        }
    }
}
