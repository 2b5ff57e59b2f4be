/*
 * Drives the preference center dialog under Robolectric. Each test writes sample configuration and
 * group data into the shared preferences the fragment reads. It then shows the fragment on a plain
 * activity and idles the main looper before checking the exposed views. Consent events from the
 * fragment's EventListener collect in events, and codes sent to an optional FragmentEventListener
 * collect in parentEvents; both start empty in every test instance. Data edits go through ui(),
 * which changes the nested pcUIData objects in place before open() stores them, and stored results
 * are read back from the CMP and user preference files.
 */
package com.lansano.otpublishers.headless.cmp.ui.fragments

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import com.lansano.otpublishers.headless.Internal.Event.ConsentEvent
import com.lansano.otpublishers.headless.Internal.Event.EventListener
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.fragment.FragmentEventListener
import example.SampleData
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Native graphics mode makes the PNG compression and decoding in the logo test produce real
 * bitmaps with real widths.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreferenceCenterFragmentTest {
    /**
     * Every dialog a test opens goes onto this one activity under the tag OT_PC. That is why tests
     * that open twice close or dismiss the first dialog before showing the next.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<ConsentEvent>()
    private val parentEvents = mutableListOf<Int>()
    /**
     * Opened by file name so the test reads and writes the files the fragment uses: this one holds
     * the consent status map and the group list, the user file holds the last consent time and the
     * offline flag.
     */
    private val cmpPrefs = activity.getSharedPreferences("com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE)
    private val userPrefs = activity.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)

    /**
     * Runs every task queued on the paused main looper; show(), dismiss() and posted UI work take
     * effect only after this call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Stores pcData, wires both listeners into the shared lists and shows the dialog. The
     * configuration and listeners are set before show(), so they are in place when the fragment is
     * created. The parent listener is attached only when withParent is true, which lets tests
     * compare what reaches the EventListener with and without a parent.
     */
    private fun open(
        pcData: JSONObject = SampleData.pcData(),
        configuration: OTConfiguration? = null,
        withParent: Boolean = false,
    ): PreferenceCenterFragment {
        SampleData.store(activity, pcData)
        val fragment = PreferenceCenterFragment()
        fragment.otConfiguration = configuration
        fragment.eventListener = object : EventListener() {
            override fun onEvent(event: ConsentEvent) { events += event }
        }
        if (withParent) fragment.fragmentListener = object : FragmentEventListener {
            override fun onFragmentEvent(event: Int) { parentEvents += event }
        }
        fragment.show(activity.fragmentManager, "OT_PC")
        // Without idling, the transaction started by show() is still queued and the views the
        // tests read would not exist yet.
        idle()
        return fragment
    }

    /**
     * True while a fragment with the dialog's tag is still registered, that is, until a dismissal
     * has been processed.
     */
    private fun isOpen() = activity.fragmentManager.findFragmentByTag("OT_PC") != null

    /**
     * Walks from pcUIData down the given keys: ui("buttons", "acceptAll") returns
     * pcUIData.buttons.acceptAll. A missing key throws JSONException. The returned object is the
     * one held inside its parent, so put() on it edits the data that open() later stores.
     */
    private fun JSONObject.ui(vararg path: String): JSONObject = path.fold(getJSONObject("pcUIData")) { json, key -> json.getJSONObject(key) }

    /**
     * Child view ids in layout order, so button placement and order can be compared as plain
     * lists.
     */
    private fun LinearLayout.children() = (0 until childCount).map { getChildAt(it).id }

    /**
     * Checks that colours, fonts, texts and button placement come from the stored data and the
     * configuration; the description's fontName brand resolves through OTConfiguration.typefaces
     * to MONOSPACE. With priorities acceptAll 2, rejectAll 1 and save 10, the highest value (10)
     * sits alone in the bottom row. The rest go on top in ascending order, reject (1) before
     * accept (2).
     */
    @Test
    fun showsTheStoredData() {
        val data = SampleData.pcData()
        data.ui("general").put("backgroundColor", "#FAFAF0")
        data.ui("summary", "description").put("fontName", "brand")
        data.ui("buttons", "acceptAll").put("priority", 2)
        data.ui("buttons", "rejectAll").put("priority", 1)
        data.ui("buttons", "savePreferencesButton").put("priority", 10)
        val fragment = open(data, OTConfiguration(typefaces = mapOf("brand" to Typeface.MONOSPACE)))

        assertEquals(Color.parseColor("#FAFAF0"), (fragment.rootLayout.background as ColorDrawable).color)
        assertEquals("Privacy preference center", fragment.summaryTitleView.text.toString())
        assertEquals(Color.parseColor("#1A1A1A"), fragment.summaryTitleView.currentTextColor)
        assertTrue(fragment.summaryTitleView.typeface.isBold)
        assertEquals(Typeface.MONOSPACE, fragment.summaryDescriptionView.typeface)
        assertEquals("3f1c9a52-7d0e-4b6a-9c1e-2a5d8f0b7e41", fragment.dsIdTextView.text.toString())
        // With no OTT_LAST_GIVEN_CONSENT stored, the timestamp view shows a placeholder text
        // instead of a date.
        assertEquals("Not yet consented", fragment.timestampTextView.text.toString())
        assertEquals("List of vendors", fragment.vendorsListLinkView.text.toString())
        assertEquals("List of SDKs", fragment.sdkListLinkView.text.toString())
        assertEquals(View.VISIBLE, fragment.sdkListLinkView.visibility)
        // One row per group in the sample group list.
        assertEquals(3, fragment.recyclerView.adapter!!.itemCount)
        assertEquals(listOf(R.id.pc_btn_reject_all, R.id.pc_btn_accept_all), fragment.topButtonsLayout.children())
        assertEquals(listOf(R.id.pc_btn_save), fragment.bottomButtonsLayout.children())
        assertTrue(fragment.confirmButton.isShown)
        assertEquals("Allow all", fragment.acceptAllButton.text.toString())
        assertEquals(View.VISIBLE, fragment.closeButtonIcon.visibility)
    }

    /**
     * Ties at the top value all go to the bottom row: accept and save both have 10, so only reject
     * (1) stays on top, and the bottom keeps accept before save.
     */
    @Test
    fun equalPrioritiesKeepEveryButton() {
        val data = SampleData.pcData()
        data.ui("buttons", "acceptAll").put("priority", 10)
        data.ui("buttons", "rejectAll").put("priority", 1)
        data.ui("buttons", "savePreferencesButton").put("priority", 10)
        val fragment = open(data)
        assertEquals(listOf(R.id.pc_btn_reject_all), fragment.topButtonsLayout.children())
        assertEquals(listOf(R.id.pc_btn_accept_all, R.id.pc_btn_save), fragment.bottomButtonsLayout.children())
    }

    /**
     * The consent time is stored as epoch milliseconds in a string. The expected text uses the
     * same pattern, the default FORMAT locale and the default time zone, so the check holds
     * wherever the test runs.
     */
    @Test
    fun lastConsentTimeIsFormatted() {
        val time = 1_700_000_000_000L
        SampleData.store(activity)
        userPrefs.edit().putString("OTT_LAST_GIVEN_CONSENT", time.toString()).commit()
        val fragment = PreferenceCenterFragment().also { it.show(activity.fragmentManager, "OT_PC") }
        idle()
        val expected = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault(Locale.Category.FORMAT)).format(Date(time))
        assertEquals(expected, fragment.timestampTextView.text.toString())
    }

    /**
     * The first part serves a 7x5 PNG with a 500 ms header delay, so the placeholder can be seen
     * before the download ends. The second part turns on offline loading and expects the
     * configured drawable to be used as it is.
     */
    @Test
    fun logoComesFromItsUrlOrTheConfiguredOfflineLogo() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setHeadersDelay(500, TimeUnit.MILLISECONDS).setBody(Buffer().write(png.toByteArray())))
            val data = SampleData.pcData()
            data.ui("logo").put("url", server.url("/logo.png").toString())
            val fragment = open(data)
            // While the response is delayed, the image holds a 96-pixel-wide drawable, which is
            // easy to tell apart from the 7-pixel download.
            assertEquals(96, (fragment.logoImage.drawable as BitmapDrawable).bitmap.width)
            // Polls up to 50 times at 100 ms, about 5 seconds, idling the main looper each round
            // so the downloaded image gets applied. return@repeat only skips the rest of that
            // round; it does not end the loop.
            repeat(50) {
                if ((fragment.logoImage.drawable as? BitmapDrawable)?.bitmap?.width == 7) return@repeat
                Thread.sleep(100)
                idle()
            }
            assertEquals(7, (fragment.logoImage.drawable as BitmapDrawable).bitmap.width)
            // Confirms the fragment requested exactly the path placed in the logo url.
            assertEquals("/logo.png", server.takeRequest().path)
            // Dismissed so the second dialog, shown under the same tag, is the only one on the
            // activity.
            fragment.dismiss()
        }

        val offlineLogo = ColorDrawable(Color.RED)
        // No new SampleData.store here: the data stored by the first open() is reused, and only
        // offline loading is switched on.
        userPrefs.edit().putBoolean("OTT_LOAD_OFFLINE_DATA", true).commit()
        val fragment = PreferenceCenterFragment().also { it.otConfiguration = OTConfiguration(offlineLogo) }
        fragment.show(activity.fragmentManager, "OT_PC")
        idle()
        // ColorDrawable keeps identity equality, so this expects the very drawable passed in the
        // configuration.
        assertEquals(offlineLogo, fragment.logoImage.drawable)
    }

    /**
     * showText with showAsLink turns the icon into a text link; showAsLink false with button
     * colours turns it into a filled button instead. The same data object is edited between the
     * two opens, so the second keeps the text and text colours from the first.
     */
    @Test
    fun closeControlIsAnIconATextLinkOrAButton() {
        val data = SampleData.pcData()
        val close = data.ui("buttons", "closeButton")
        close.put("showText", true).put("text", "Close").put("textColor", "#AA0000").put("textColorDark", "#FF0000")
        close.put("showAsLink", true)
        var fragment = open(data)
        assertEquals(View.GONE, fragment.closeButtonIcon.visibility)
        assertEquals(View.VISIBLE, fragment.closeText.visibility)
        assertEquals("Close", fragment.closeText.text.toString())
        fragment.dismiss()

        close.put("showAsLink", false).put("color", "#EEEEEE").put("colorDark", "#222222")
        fragment = open(data)
        assertEquals(View.VISIBLE, fragment.closeButton.visibility)
        assertEquals("Close", fragment.closeButton.text.toString())
        assertEquals(View.GONE, fragment.closeText.visibility)
    }

    /**
     * Each consent button gets the same sequence: a staged C0006 change, a click, then the
     * button's event type followed by 17, whose source names the button. The test then expects a
     * closed dialog, a stored consent map and a positive last-consent time.
     */
    @Test
    fun consentButtonsSaveSendTheirEventsAndClose() {
        val cases = listOf(
            Triple(R.id.pc_btn_accept_all, 8, "Preference Center - Allow All"),
            Triple(R.id.pc_btn_reject_all, 9, "Preference Center - Reject All"),
            Triple(R.id.pc_btn_save, 10, "Preference Center - Confirm"),
        )
        for ((button, event, source) in cases) {
            events.clear()
            val fragment = open()
            // C0006 is set on beforehand so Confirm can be seen saving a staged change, while
            // Allow All and Reject All override it.
            fragment.otPublishersSdk!!.updatePurposeConsent("C0006", true)
            fragment.rootLayout.findViewById<View>(button).performClick()
            idle()
            assertEquals(listOf(event, 17), events.map { it.eventType })
            assertEquals(source, events[1].source)
            assertTrue(!isOpen())
            val stored = JSONObject(cmpPrefs.getString("OT_CMP_CONSENT_STATUS_MAP", "")!!)
            // Expected values for C0002, IAB1, C0001 and C0006: Reject All leaves only C0001 at 1,
            // while Confirm keeps the staged C0006 and stores 1 for IAB1 and C0001.
            val expected = when (event) {
                8 -> listOf(1, 1, 1, 1)
                9 -> listOf(0, 0, 1, 0)
                else -> listOf(0, 1, 1, 1)
            }
            // The source string is the assertion message, so a failure names the button case.
            assertEquals(source, expected, listOf("C0002", "IAB1", "C0001", "C0006").map { stored.getInt(it) })
            // The stored last-consent value must parse as a Long, and the default 0 would fail the
            // check.
            assertTrue(userPrefs.getString("OTT_LAST_GIVEN_CONSENT", "0")!!.toLong() > 0)
        }

        events.clear()
        // With a parent listener the click still sends 8 and 17, and the parent receives 1.
        open(withParent = true).acceptAllButton.performClick()
        assertEquals(listOf(8, 17), events.map { it.eventType })
        assertEquals(listOf(1), parentEvents)
    }

    /**
     * Close rolls back the unsaved C0002 change on the same SDK instance that was taken before the
     * click.
     */
    @Test
    fun closeDiscardsUnsavedChanges() {
        val fragment = open()
        val sdk = fragment.otPublishersSdk!!
        sdk.updatePurposeConsent("C0002", true)
        fragment.closeButtonIcon.performClick()
        idle()
        assertEquals(0, sdk.getPurposeConsentLocal("C0002"))
        assertEquals(listOf(6, 17), events.map { it.eventType })
        assertEquals("Preference Center - Close", events[1].source)
        assertTrue(!isOpen())

        events.clear()
        // With a parent present only event 6 reaches the EventListener and the parent gets 2,
        // unlike Allow All, which still sends 17 with a parent.
        open(withParent = true).closeButtonIcon.performClick()
        assertEquals(listOf(6), events.map { it.eventType })
        assertEquals(listOf(2), parentEvents)
    }

    /**
     * Both actions leave the dialog open. The policy link starts an ACTION_VIEW intent for the
     * stored URL, and the copy icon puts the displayed id on the clipboard and shows a toast.
     */
    @Test
    fun policyLinkOpensItsUrlAndCopyIconCopiesTheId() {
        val fragment = open()
        fragment.policyLinkView.performClick()
        // nextStartedActivity takes the intent recorded by the shadow application; nothing is
        // actually launched.
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/privacy", intent.dataString)

        fragment.copyIcon.performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("3f1c9a52-7d0e-4b6a-9c1e-2a5d8f0b7e41", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())
        assertTrue(isOpen())
    }

    /**
     * refreshGroups() rereads OT_CMP_PC_GROUPS, so replacing it with a one-group array leaves one
     * row. Fragment event 1 then closes the dialog and forwards 1 to the parent without sending
     * any consent event.
     */
    @Test
    fun refreshGroupsReloadsTheListAndEventOneCloses() {
        val fragment = open(withParent = true)
        cmpPrefs.edit().putString("OT_CMP_PC_GROUPS", JSONArray().put(SampleData.groups().get(2)).toString()).commit()
        fragment.refreshGroups()
        assertEquals(1, fragment.recyclerView.adapter!!.itemCount)

        fragment.onFragmentEvent(1)
        idle()
        assertTrue(!isOpen())
        assertEquals(listOf(1), parentEvents)
        assertTrue(events.isEmpty())
    }
}
