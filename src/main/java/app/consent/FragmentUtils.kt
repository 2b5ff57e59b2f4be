/*
 * Gives the consent screens static set-up and styling steps: checking for stored preference center
 * data and a host activity, tagging the root view, colouring dividers and labelling switches. The
 * mergeUiProperty overloads fill the blank colours of a parsed look from a default or parent look.
 * They change the parsed object in place and return it, and blank means null or empty.
 */
package app.consent

import accessibility.AccessibilityFlags
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcDataConfig
import com.lansano.otpublishers.headless.UI.UIProperty.UiProperty
import profiles.ProfileUtils
import textproperties.TextProperty

/** Set-up and styling steps that the screens share. */
object FragmentUtils {
    /** The screens need the preference center data that the host stored (OT_CMP_PC_DATA). */
    @JvmStatic
    fun isUiDataAvailable(context: Context?, tag: String): Boolean {
        // A null context counts as no data, and nothing is logged.
        if (context == null) return false
        // An empty stored string is treated like a missing key.
        val available = !ProfileUtils.cmpPreferences(context).getString("OT_CMP_PC_DATA", null).isNullOrEmpty()
        if (!available) OTLogger.log(tag, Log.ERROR, "No preference center data stored, nothing to show")
        return available
    }

    /** A screen created outside an activity has nowhere to show; that is logged under its tag. */
    @JvmStatic
    fun checkFragmentCallback(fragment: Fragment, activity: Activity?, tag: String) {
        // This only logs; nothing is thrown or returned, so the caller carries on either way.
        if (activity == null) OTLogger.log(tag, Log.ERROR, "$fragment has no host activity")
    }

    /** Marks the screen's root view with its tag, so the host can find it. */
    @JvmStatic
    fun setupView(tag: String, context: Context?, root: View) {
        root.tag = tag
    }

    @JvmStatic
    fun setDividerColor(divider: View, color: String?) {
        // A null or empty colour leaves the background unchanged. Any other text goes to
        // Color.parseColor, which throws IllegalArgumentException when it cannot parse it.
        if (!color.isNullOrEmpty()) divider.setBackgroundColor(Color.parseColor(color))
    }

    /**
     * True whenever ConsentHelper.getAccessibilityManager gives non-null; the manager's own
     * enabled state is not checked here.
     */
    @JvmStatic
    fun isAccessibilityEnabled(context: Context): Boolean = ConsentHelper.getAccessibilityManager(context) != null

    /** A screen reader names the switch with the group's title before its own label. */
    @JvmStatic
    fun setToggleAccessibility(context: Context, title: String, container: RelativeLayout?, switchId: Int) {
        // A null container, or an id not found in it, changes nothing.
        val toggle = container?.findViewById<View>(switchId) ?: return
        // Title "Ads" with description "On" gives "Ads On", and with no description just "Ads".
        // Each call prepends the title again.
        toggle.contentDescription = listOfNotNull(title, toggle.contentDescription).joinToString(" ")
    }

    /** Colours the parsed preference center leaves empty come from the defaults. */
    fun mergeUiProperty(defaults: PcDataConfig, parsed: PcDataConfig, flags: AccessibilityFlags?): PcDataConfig {
        // Each field keeps its parsed value unless it is blank. A parsed "" with default "#FFFFFF"
        // becomes "#FFFFFF", while a parsed "#000000" stays.
        parsed.backgroundColor = parsed.backgroundColor.or(defaults.backgroundColor)
        parsed.toggleActiveColor = parsed.toggleActiveColor.or(defaults.toggleActiveColor)
        parsed.toggleInactiveColor = parsed.toggleInactiveColor.or(defaults.toggleInactiveColor)
        parsed.lineBreakColor = parsed.lineBreakColor.or(defaults.lineBreakColor)
        parsed.linkTextColor = parsed.linkTextColor.or(defaults.linkTextColor)
        parsed.copyToastText = parsed.copyToastText.or(defaults.copyToastText)
        parsed.closeButtonProperty.imageProperty.color = parsed.closeButtonProperty.imageProperty.color.or(defaults.closeButtonProperty.imageProperty.color)
        // zip pairs entries by position and stops at the shorter list, so the order of
        // textProperties and buttonProperties decides what merges with what.
        for ((text, default) in parsed.textProperties().zip(defaults.textProperties())) mergeText(text, default)
        for ((button, default) in parsed.buttonProperties().zip(defaults.buttonProperties())) mergeButton(button, default)
        return parsed
    }

    /** Without parsed details the parent's look stands; else its empty colours come from the parent. */
    @JvmStatic
    fun mergeUiProperty(parent: UiProperty, parsed: UiProperty?, flags: AccessibilityFlags?): UiProperty {
        // The parent itself is returned, not a copy, so later changes to the result also change
        // the parent.
        if (parsed == null) return parent
        parsed.backgroundColor = parsed.backgroundColor.or(parent.backgroundColor)
        parsed.toggleActiveColor = parsed.toggleActiveColor.or(parent.toggleActiveColor)
        parsed.toggleInactiveColor = parsed.toggleInactiveColor.or(parent.toggleInactiveColor)
        parsed.toggleThumbColor = parsed.toggleThumbColor.or(parent.toggleThumbColor)
        parsed.backButtonProperty.color = parsed.backButtonProperty.color.or(parent.backButtonProperty.color)
        for ((text, default) in parsed.textProperties().zip(parent.textProperties())) mergeText(text, default)
        return parsed
    }

    private fun mergeText(parsed: TextProperty, defaults: TextProperty) {
        parsed.textColor = parsed.textColor.or(defaults.textColor)
    }

    private fun mergeButton(parsed: ButtonProperty, defaults: ButtonProperty) {
        parsed.textColor = parsed.textColor.or(defaults.textColor)
        parsed.backgroundColor = parsed.backgroundColor.or(defaults.backgroundColor)
    }

    /**
     * A parsed "" never overrides a default. When the value is blank, the default is returned even
     * if it is blank too.
     */
    private fun String?.or(default: String?): String? = if (isNullOrEmpty()) default else this
}
