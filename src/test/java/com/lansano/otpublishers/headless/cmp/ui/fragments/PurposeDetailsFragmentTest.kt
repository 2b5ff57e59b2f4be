/*
 * Tests the purpose details screen as it opens from a row click in the preference center. Each
 * open() builds a fresh activity and stores the sample data with one group's field, the template
 * type and the purposeTree styling changed. It then shows the preference center, clicks that
 * group's row and returns the details fragment found under its tag. Assertions read view
 * visibility, switch track colours, the ConsentEvents collected from the preference center's
 * listener, and the SDK's local or saved consent. Together these show what a switch click did to
 * the group, its children and its SDKs.
 */
package com.lansano.otpublishers.headless.cmp.ui.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.lansano.otpublishers.headless.Internal.Event.ConsentEvent
import com.lansano.otpublishers.headless.Internal.Event.EventListener
import com.lansano.otpublishers.headless.R
import example.SampleData
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The details as the list opens them: a row click in the preference center shown by a plain activity. */
@RunWith(RobolectricTestRunner::class)
class PurposeDetailsFragmentTest {
    /**
     * Shared by every open() in a test, so tests that open several times read only the latest
     * event or count matching ones.
     */
    private val events = ArrayList<ConsentEvent>()
    /**
     * Replaced on each open(); details() and cmp() always use the activity from the latest open.
     */
    private lateinit var controller: ActivityController<Activity>
    private lateinit var pc: PreferenceCenterFragment
    /**
     * Track tints expected on switches that are on (active) and off (inactive).
     */
    private val active = Color.parseColor("#2E7D32")
    private val inactive = Color.parseColor("#9E9E9E")

    /** Stores the sample data (the group's [change], the template, [styling] of purposeTree applied) and opens [groupId]'s row. */
    private fun open(groupId: String, template: String = "IAB2V2", change: Pair<String, Any>? = null, styling: JSONObject.() -> Unit = {}): PurposeDetailsFragment {
        // A new activity per open, so dialogs from an earlier open in the same test stay on the
        // old activity.
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val data = SampleData.pcData()
        data.getJSONObject("appConfig").put("templateType", template)
        // Applies the caller's edits to purposeTree.styling in place before the data is stored.
        data.getJSONObject("pcUIData").getJSONObject("purposeTree").getJSONObject("styling").styling()
        val groups = SampleData.groups()
        // Index of groupId in the group array; first() throws NoSuchElementException when the id
        // is absent. The same index is the adapter position clicked below, so the list must show
        // groups in array order.
        val row = (0 until groups.length()).first { groups.getJSONObject(it).getString("groupId") == groupId }
        // The change replaces one field of that group only, such as type or children.
        change?.let { groups.getJSONObject(row).put(it.first, it.second) }
        SampleData.store(activity, data, groups)
        pc = PreferenceCenterFragment()
        pc.eventListener = object : EventListener() {
            override fun onEvent(event: ConsentEvent) { events += event }
        }
        pc.show(activity.fragmentManager, "OT_PC")
        idle()
        // findViewHolderForAdapterPosition gives null for a row that is not laid out; idling after
        // show() lets the list lay out before the click.
        pc.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
        // The row click adds the details under OT_PC_DETAILS; the cast fails if no such fragment
        // was added.
        return details() as PurposeDetailsFragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun details() = controller.get().fragmentManager.findFragmentByTag("OT_PC_DETAILS")
    private fun cmp() = controller.get().getSharedPreferences("com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE)
    /**
     * Compares whole lists so a failure shows every view's visibility at once; a null view fails
     * with NullPointerException.
     */
    private fun shown(vararg v: View?) = assertEquals(v.map { View.VISIBLE }, v.map { it!!.visibility })
    private fun hidden(vararg v: View?) = assertEquals(v.map { View.GONE }, v.map { it!!.visibility })
    /**
     * Default colour of the switch's track tint; a switch without a tint list fails here.
     */
    private fun track(s: SwitchCompat?) = s!!.trackTintList!!.defaultColor
    /**
     * eventType, groupId and consentStatus of the newest event, so one Triple can be compared in
     * one assertion.
     */
    private fun lastEvent() = events.last().let { Triple(it.eventType, it.groupId, it.consentStatus) }
    /**
     * Local SDK status, not yet saved; ids the click left alone read as -1 in these tests.
     */
    private fun consent(f: PurposeDetailsFragment, vararg ids: String) = ids.map { f.sdk!!.getPurposeConsentLocal(it) }
    private fun legit(f: PurposeDetailsFragment, vararg ids: String) = ids.map { f.sdk!!.getPurposeLegitInterestLocal(it) }

    /** Saves the changes as Confirm does and reads the stored SDK consent. */
    private fun savedSdk(f: PurposeDetailsFragment, id: String): Int {
        // Saving with the Confirm source writes the staged SDK status into
        // OT_SDK_CONSENT_STATUS_MAP. optInt returns -1 when the id is not stored, and a missing
        // map reads as an empty object.
        f.sdk!!.saveConsent("Preference Center - Confirm")
        return JSONObject(cmp().getString("OT_SDK_CONSENT_STATUS_MAP", "{}")!!).optInt(id, -1)
    }

    /**
     * Every consent and legitimate-interest switch, spread into hidden() where a group must show
     * none of them.
     */
    private fun switches(f: PurposeDetailsFragment) =
        with(f) { arrayOf(consentSwitch, consentSwitchTop, consentSwitchAlt, consentSwitchBottom, legIntSwitch, legIntSwitchAlt) }

    /**
     * IAB2V2 shows consentSwitch with consentSwitchAlt, while IAB2 shows the top and bottom
     * switches instead. C0002 has two children, so its list is shown. IAB1 has none, so the list
     * and title give way to the progress container, the legal description and the
     * legitimate-interest switch.
     */
    @Test
    fun layoutFollowsChildrenAndTemplate() {
        open("C0002").run {
            shown(recyclerView, titleText, consentSwitch, consentSwitchAlt, sdkListLinkAlt)
            hidden(progressContainer, consentSwitchTop, consentSwitchBottom, legIntSwitch)
            assertEquals(2, recyclerView!!.adapter!!.itemCount)
        }
        open("C0002", "IAB2").run {
            shown(consentSwitchTop, consentSwitchBottom)
            hidden(consentSwitch, consentSwitchAlt)
        }
        open("IAB1").run {
            shown(progressContainer, legalDescription, legIntSwitch, consentSwitchAlt, vendorLinkBottom)
            hidden(recyclerView, titleText, consentSwitchBottom)
            assertEquals("Vendors can store and access information on the device.", legalDescription!!.text.toString())
        }
        open("IAB1", "IAB2").run {
            shown(consentSwitchBottom, legIntSwitch)
            hidden(consentSwitchAlt, consentSwitchTop, vendorLinkBottom)
        }
    }

    /**
     * C0001 never shows a switch: IAB2V2 shows the header and always-active text, and IAB2 shows
     * the alternate label. The loop removes C0002's switches three ways: status 2, special purpose
     * and feature. IAB2V2 then shows the status text with its header, and IAB2 shows the
     * always-active label.
     */
    @Test
    fun alwaysActiveAndSwitchlessGroupsShowLabelsInsteadOfSwitches() {
        open("C0001").run {
            hidden(*switches(this), alwaysActiveAlt)
            shown(consentHeaderText, alwaysActiveText)
        }
        open("C0001", "IAB2").run {
            hidden(*switches(this), alwaysActiveText, consentHeaderText)
            shown(alwaysActiveAlt)
        }
        // consentToggleStatus 2 without an always-active text leaves no status label
        open("C0001") { getJSONObject("alwaysActiveLabel").put("text", "") }.run { hidden(alwaysActiveText, consentHeaderText) }
        for ((template, change) in listOf("IAB2V2" to ("consentToggleStatus" to 2), "IAB2" to ("type" to "IAB2_SPL_PURPOSE"), "IAB2V2" to ("type" to "IAB2_FEATURE"))) {
            open("C0002", template, change).run {
                hidden(*switches(this))
                if (template == "IAB2V2") {
                    shown(consentStatusText, alwaysActiveHeader); hidden(alwaysActiveLabel)
                } else {
                    shown(alwaysActiveLabel); hidden(consentStatusText, alwaysActiveHeader)
                }
            }
        }
    }

    /**
     * Default placement shows the vendor and legal links as labels, with the alternate SDK link.
     * Top placement with descriptionDetails legal moves the vendor and SDK links to the top and
     * hides the legal links in both places.
     */
    @Test
    fun linksFollowPositionAndDescriptionDetails() {
        val iab = "type" to "IAB2_PURPOSE"
        open("C0002", "IAB2", iab).run {
            shown(vendorLinkLabel, legalLinkLabel, sdkListLinkAlt)
            hidden(vendorLinkTop, legalLinkTop, sdkListLinkTop)
        }
        open("C0002", "IAB2", iab) { getJSONObject("itemDetailsLinks").put("position", "top").put("descriptionDetails", "legal") }.run {
            shown(vendorLinkTop, sdkListLinkTop)
            hidden(vendorLinkLabel, legalLinkLabel, legalLinkTop, sdkListLinkAlt)
        }
        // the legitimate-interest template hides the legal links wherever they were placed
        open("C0002", "IAB2V2", iab).run {
            shown(vendorLinkLabel)
            hidden(legalLinkLabel, legalLinkTop)
        }
        // styling without itemDetailsLinks leaves the link texts empty
        open("C0002") { remove("itemDetailsLinks") }.run { assertEquals("", sdkListLinkAlt!!.text.toString()) }
    }

    /**
     * Works through the IAB2V2 switches on C0002. The alternate switch changes only the group and
     * its SDK, while the main switch changes the group and both children. Each click sends event 7
     * with the new status.
     */
    @Test
    fun consentSwitchesOfTheLegitimateInterestTemplate() {
        val f = open("C0002") // first-party cookies, SDK "sdk-metrics", children C0005 and C0006
        f.consentSwitchAlt!!.performClick() // 3: the group and its SDKs, not the children
        assertEquals(listOf(1, -1, -1), consent(f, "C0002", "C0005", "C0006"))
        assertEquals(Triple(7, "C0002", 1), lastEvent())
        assertEquals(active, track(f.consentSwitchAlt))
        // savedSdk commits here, so the SDK status is checked as stored, not just staged.
        assertEquals(1, savedSdk(f, "sdk-metrics"))

        // This first click turns the main switch on, and both children follow.
        f.consentSwitch!!.performClick() // 0: on, children along
        assertEquals(listOf(1, 1, 1), consent(f, "C0002", "C0005", "C0006"))
        f.consentSwitch!!.performClick() // 0: off
        assertEquals(listOf(0, 0, 0), consent(f, "C0002", "C0005", "C0006"))
        assertEquals(Triple(7, "C0002", 0), lastEvent())
        assertEquals(inactive, track(f.consentSwitch))
        assertEquals(0, savedSdk(f, "sdk-metrics"))
    }

    /**
     * Same sequence for IAB2 with firstPartyCookies emptied. The bottom switch changes the group
     * and SDK only, and the top switch changes the group and its children. Turning the top switch
     * off still leaves the saved SDK at 1.
     */
    @Test
    fun consentSwitchesOfOtherTemplatesWithoutFirstPartyCookies() {
        val f = open("C0002", "IAB2", "firstPartyCookies" to JSONArray())
        f.consentSwitchBottom!!.performClick() // 4: the group and its SDKs, not the children
        assertEquals(listOf(1, -1), consent(f, "C0002", "C0005"))
        assertEquals(Triple(7, "C0002", 1), lastEvent())
        assertEquals(active, track(f.consentSwitchBottom))
        assertEquals(1, savedSdk(f, "sdk-metrics"))

        f.consentSwitchTop!!.performClick() // 1: on, children along
        assertEquals(listOf(1, 1, 1), consent(f, "C0002", "C0005", "C0006"))
        f.consentSwitchTop!!.performClick() // 1: off; SDKs stay without first-party cookies
        assertEquals(listOf(0, 0, 0), consent(f, "C0002", "C0005", "C0006"))
        assertEquals(Triple(7, "C0002", 0), lastEvent())
        assertEquals(inactive, track(f.consentSwitchTop))
        assertEquals(1, savedSdk(f, "sdk-metrics"))
    }

    /**
     * IAB1 gets children C0005 and C0006, and the stored map gives IAB1 and C0005 a
     * legitimate-interest value while C0006 has none. legIntSwitch changes IAB1 alone;
     * legIntSwitchAlt also changes the child with a stored value and leaves C0006 at -1. Each
     * click sends event 11 for IAB1 with status 0, so two are counted.
     */
    @Test
    fun legitimateInterestSwitches() {
        val children = JSONArray("""[{"groupId":"C0005","type":"COOKIE"},{"groupId":"C0006","type":"COOKIE"}]""")
        val f = open("IAB1", change = "children" to children) // stored legitimate interest IAB1 on
        // Written after open(), so the map is in place for the clicks below.
        cmp().edit().putString("OT_CMP_LI_STATUS_MAP", """{"IAB1":1,"C0005":1}""").commit()
        shown(f.legIntSwitch, f.legIntSwitchAlt)

        f.legIntSwitch!!.performClick() // 5: off, the group alone
        assertEquals(listOf(0, 1, -1), legit(f, "IAB1", "C0005", "C0006"))
        assertEquals(Triple(11, "IAB1", 0), lastEvent())
        assertEquals(inactive, track(f.legIntSwitch))

        f.legIntSwitchAlt!!.performClick() // 2: off, children with a stored legitimate interest along
        assertEquals(listOf(0, 0, -1), legit(f, "IAB1", "C0005", "C0006"))
        assertEquals(2, events.count { it.eventType == 11 && it.groupId == "IAB1" && it.consentStatus == 0 })
        assertEquals(inactive, track(f.legIntSwitchAlt))
    }

    /**
     * The back button removes the details fragment and makes the preference center reload its
     * list, which now holds only the first sample group.
     */
    @Test
    fun backButtonClosesDetailsAndReloadsTheList() {
        val f = open("C0002")
        // A one-group array replaces the stored list, so the reload shows up in the item count.
        cmp().edit().putString("OT_CMP_PC_GROUPS", JSONArray().put(SampleData.groups().get(0)).toString()).commit()
        f.backButton!!.performClick()
        idle()
        assertNull(details())
        assertEquals(1, pc.recyclerView.adapter!!.itemCount)
    }

    /**
     * A C0002 consent stored after opening reaches both consent switches on resume. Later local
     * changes reach the main switch and the C0006 row at position 1 through refreshGroups().
     */
    @Test
    fun resumeAndRefreshGroupsResyncSwitchesAndChildList() {
        val f = open("C0002")
        assertFalse(f.consentSwitch!!.isChecked)
        cmp().edit().putString("OT_CMP_CONSENT_STATUS_MAP", """{"C0002":1}""").commit()
        // Pausing and resuming the activity also resumes the details fragment, and nothing else
        // runs between the write and the check.
        controller.pause().resume()
        assertTrue(f.consentSwitch!!.isChecked && f.consentSwitchAlt!!.isChecked)
        assertEquals(active, track(f.consentSwitch))

        f.sdk!!.updatePurposeConsent("C0002", false)
        f.sdk!!.updatePurposeConsent("C0006", true)
        f.refreshGroups()
        idle()
        assertFalse(f.consentSwitch!!.isChecked)
        assertTrue(childSwitch(f, 1).isChecked)
    }

    /**
     * Detaching and reattaching destroys and recreates the fragment's view, and the rebuilt switch
     * must still send event 7 through the preference center's listener.
     */
    @Test
    fun detailsStillSendEventsAfterTheirViewIsRebuilt() {
        val f = open("C0002")
        controller.get().fragmentManager.run {
            beginTransaction().detach(f).commitNow()
            idle()
            beginTransaction().attach(f).commitNow()
        }
        f.consentSwitchAlt!!.performClick()
        assertEquals(Triple(7, "C0002", 1), lastEvent())
    }

    /**
     * Event 3 leaves the same details instance in place; event 1 removes both the details and the
     * preference center.
     */
    @Test
    fun fragmentEventOneClosesDetailsAndPreferenceCenterThreeKeepsThem() {
        val f = open("C0002")
        f.onFragmentEvent(3)
        idle()
        assertSame(f, details())
        f.onFragmentEvent(1)
        idle()
        assertNull(details())
        assertNull(controller.get().fragmentManager.findFragmentByTag("OT_PC"))
    }

    /**
     * C0002 follows its children: one child on turns the group on. Turning that child off, with
     * C0006 still unset, turns the group off again.
     */
    @Test
    fun childSwitchUpdatesTheGroup() {
        val f = open("C0002")
        childSwitch(f, 0).performClick() // C0005 on: the group is on
        assertEquals(listOf(1, 1), consent(f, "C0005", "C0002"))
        assertTrue(f.consentSwitch!!.isChecked)
        assertEquals(active, track(f.consentSwitch))
        childSwitch(f, 0).performClick() // no child on: the group is off
        assertEquals(listOf(0, 0), consent(f, "C0005", "C0002"))
        assertFalse(f.consentSwitch!!.isChecked)
    }

    /**
     * Child rows use ot_item_switch, and the row must be laid out for its view holder to exist.
     */
    private fun childSwitch(f: PurposeDetailsFragment, position: Int): SwitchCompat =
        f.recyclerView!!.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.ot_item_switch)
}
