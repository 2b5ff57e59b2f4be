/*
 * Builds text, button, back-button and link styles from JSON objects in the stored PC data. Every
 * colour goes through color, so the theme mode picks the light or dark value. Absent keys read as
 * empty strings through optString, so most fields come back empty rather than null.
 */
package parsers

import android.content.Context
import android.view.View
import app.consent.ConsentHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ImageProperty
import com.lansano.otpublishers.headless.UI.UIProperty.LinkProperty
import org.json.JSONObject
import properties.FontProperty
import textproperties.TextProperty

/**
 * Reads the styles of the stored PC data. A colour key "x" has a dark twin "xDark" that the dark
 * theme mode takes.
 */
class UiPropertyParser(val context: Context?, val themeMode: Int) {
    /**
     * selectNonEmpty receives both values as optString returns them, which is "" when a key is
     * absent.
     */
    private fun color(json: JSONObject, key: String): String? =
        ConsentHelper.selectNonEmpty(themeMode, json.optString(key), json.optString(key + "Dark"))

    /** Style only: colour, alignment and font ("fontSize" in sp, "fontName", "fontStyle"). */
    fun fillTextProperty(textProperty: TextProperty, json: JSONObject) {
        textProperty.textColor = color(json, "textColor")
        textProperty.textAlignment = json.optString("textAlignment")
        textProperty.fontProperty = FontProperty().apply {
            value = json.optString("fontSize")
            fontName = json.optString("fontName")
            // The typeface key is the same string as the font name.
            typefaceKey = fontName
            fontStyle = json.optString("fontStyle")
        }
    }

    fun parseTextProperty(json: JSONObject): TextProperty =
        TextProperty().also {
            fillTextProperty(it, json)
            it.text = json.optString("text")
        }

    /**
     * An absent key yields a TextProperty in which every string is empty.
     */
    fun parseText(key: String, json: JSONObject): TextProperty = parseTextProperty(json.optJSONObject(key) ?: JSONObject())

    fun parseAlwaysActiveLabel(styling: JSONObject?): TextProperty =
        parseTextProperty(styling?.optJSONObject("alwaysActiveLabel") ?: JSONObject())

    /** An absent button is hidden. */
    fun parseButton(key: String, json: JSONObject): ButtonProperty {
        // Only a missing object hides the button. A present button shows unless "show" is false,
        // and priority reads as 0 when absent.
        val button = json.optJSONObject(key) ?: return ButtonProperty().apply { visibility = View.GONE }
        return ButtonProperty().apply {
            text = button.optString("text")
            textColor = color(button, "textColor")
            backgroundColor = color(button, "color")
            borderColor = color(button, "borderColor")
            borderRadius = button.optString("borderRadius")
            fontProperty.value = button.optString("fontSize")
            priority = button.optInt("priority")
            visibility = if (button.optBoolean("show", true)) View.VISIBLE else View.GONE
        }
    }

    fun parseBackButton(json: JSONObject?): ImageProperty =
        ImageProperty(0).apply {
            // A null object keeps the colour and voice-over text that ImageProperty(0) already
            // has.
            if (json != null) {
                color = color(json, "color")
                voiceOverText = json.optString("voiceOverText")
            }
        }

    /** A link's text and style, its "url" and its "voiceOverText". */
    fun parseLinks(json: JSONObject): LinkProperty =
        LinkProperty().apply {
            // The link text and its style come from the same object as the url.
            linkTextProperty = parseTextProperty(json)
            url = json.optString("url")
            voiceOverText = json.optString("voiceOverText")
        }
}
