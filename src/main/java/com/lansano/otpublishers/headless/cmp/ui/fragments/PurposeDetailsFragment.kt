/*
 * Builds and runs the detail dialog for one consent group: it parses the group's JSON from the
 * "SUBGROUP_ARRAY" argument and the "pcUIData" styling in pcResponse into a UiProperty, merges
 * that with the parent component's properties, and stores the result in pcData and otPCTheme.
 * onCreateView then inflates the layout and binds every view, and setUiData (with
 * applyPurposeLayout when the group has subgroups) picks which of several alternative switch and
 * link views are visible from the template, banner position, layout type and group type. Switch
 * clicks write purpose consent or legitimate interest through the SDK, and refreshToggleStates
 * reads those values back on resume and on refreshGroups. The caller must set pcData and
 * pcResponse before onCreateView, and sdk is created in onCreate only when nothing has set it yet.
 */
package com.lansano.otpublishers.headless.cmp.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.OTUtils
import com.lansano.otpublishers.headless.Internal.Event.ConsentEvent
import com.lansano.otpublishers.headless.Internal.Event.EventListener
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.OtStringUtils
import com.lansano.otpublishers.headless.Internal.Preferences.PreferenceStore
import com.lansano.otpublishers.headless.Internal.profile.ProfileManager
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.FragmentCallback
import com.lansano.otpublishers.headless.UI.Helper.UiHelper
import com.lansano.otpublishers.headless.UI.TVUI.fragments.DialogShowListener
import com.lansano.otpublishers.headless.UI.UIProperty.UiProperty
import com.lansano.otpublishers.headless.UI.adapter.ConsentActionListener
import com.lansano.otpublishers.headless.UI.extensions.LinkAccessibilityDelegate
import com.lansano.otpublishers.headless.UI.fragment.OtPcFragment
import com.lansano.otpublishers.headless.UI.fragment.SdkListFragment
import com.lansano.otpublishers.headless.cmp.ui.adapters.PcListAdapter
import com.lansano.otpublishers.headless.cmp.ui.adapters.PurposeItemAdapter
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCData
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PurposeData
import textproperties.TextProperty
import components.PcComponent
import logging.LogHelper
import dialogs.BaseFragment
import dialogs.OtThemeHelper
import properties.FontProperty
import app.consent.ConsentHelper
import app.consent.FragmentUtils
import prefs.LogUtils
import layouts.CategoryMapper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import parsers.UiPropertyParser
import profiles.ProfileUtils
import textviews.TextViewUtils
import support.VendorListHelper
import viewutils.AccessibilityUtils

/**
 * Acts as the click listener for the back button and every link view, receives fragment events
 * through onFragmentEvent, and reloads toggles through refreshGroups; onClick only acts on the
 * back button's id.
 */
class PurposeDetailsFragment : BaseFragment(), View.OnClickListener, FragmentCallback,
    ConsentActionListener {
    /**
     * Created in onCreateView; every text, font and switch-color step dereferences it with !!, so
     * the styling methods below must not run before onCreateView.
     */
    var uiUtils: UiHelper? = null
    /**
     * Parsed from the "SUBGROUP_ARRAY" argument; its "groupName", "groupDescription",
     * "descriptionLegal", "consentToggleStatus" and "children" are read, always through !!, so the
     * argument must be present.
     */
    var groupJSON: JSONObject? = null
    /**
     * The merged UiProperty built in onCreateView; every color, text style, link text and
     * back-button setting in setUiData comes from it.
     */
    var otPCTheme: UiProperty? = null
    var fragmentContext: Context? = null
    /**
     * Only passed on to handleConfigurationChange; nothing in this class assigns it.
     */
    var themeHelper: OtThemeHelper? = null
    /**
     * Created from the application context in onCreate when still null, so an instance set before
     * onCreate is kept; every consent read and write goes through it.
     */
    var sdk: OTPublishersHeadlessSDK? = null

    // Views
    var progressContainer: FrameLayout? = null
    /**
     * Its background color comes from the theme, and its bottom padding is set several times in
     * setUiData and applyPurposeLayout, so the last step to run decides the final value.
     */
    var contentContainer: RelativeLayout? = null
    var containerLayout: RelativeLayout? = null
    var titleText: TextView? = null
    var subTitleText: TextView? = null
    var summaryDescription: TextView? = null
    var legalDescription: TextView? = null
    var backButton: ImageView? = null
    var recyclerView: RecyclerView? = null
    var poweredByText: TextView? = null


    //Switches And SwitchHeaderTexts
    var consentSwitch: SwitchCompat? = null
    var consentHeaderText: TextView? = null
    /**
     * Four consent switches exist: in legitInterestMode consentSwitch and consentSwitchAlt are
     * used, otherwise consentSwitchTop and consentSwitchBottom, as refreshToggleStates shows.
     */
    var consentSwitchAlt: SwitchCompat? = null
    var consentSwitchBottom: SwitchCompat? = null
    var consentSwitchTop: SwitchCompat? = null
    var consentStatusText: TextView? = null
    var alwaysActiveHeader: TextView? = null
    var alwaysActiveText: TextView? = null
    var alwaysActiveAlt: TextView? = null
    var alwaysActiveLabel: TextView? = null
    /**
     * Checked when the SDK's local legitimate-interest value for groupId is 1; its click listener
     * uses index 5.
     */
    var legIntSwitch: SwitchCompat? = null
    var legIntHeaderText: TextView? = null
    var legIntLabel: TextView? = null
    var legIntSwitchAlt: SwitchCompat? = null

    //Legal Links
    var vendorLinkHeader: TextView? = null
    var vendorLinkTop: TextView? = null
    var vendorLinkBottom: TextView? = null
    var vendorLinkLabel: TextView? = null
    var legalLinkPrimary: TextView? = null
    var legalLinkSecondary: TextView? = null
    var legalLinkTop: TextView? = null
    var legalLinkBottom: TextView? = null
    var legalLinkLabel: TextView? = null
    var fullLegalLinkPrimary: TextView? = null

    /**
     * The four SDK-list link variants; bannerPosition and bannerEnabled decide which of them is
     * visible, in updateBannerVisibility and in setUiData's subgroup branch.
     */
    var sdkListLinkTop: TextView? = null
    var sdkListLinkPrimary: TextView? = null
    var sdkListLinkAlt: TextView? = null
    var sdkListLinkBottom: TextView? = null

    /**
     * Told about dismissal with action 1 from onFragmentEvent and action 4 from the back button;
     * cleared in onDestroy.
     */
    var purposeListener: PcListAdapter? = null
    var otConfiguration: OTConfiguration? = null

    /**
     * Must be assigned before onCreateView, which reads its pcUIProperty and then mutates this
     * same object in place with the parsed detail property and purpose data.
     */
    internal lateinit var pcData: PCData

    /**
     * Set from purposeData.hasLegIntOptOut, the same flag as legIntEnabled, so the IAB2
     * legitimate-interest checks test that flag twice.
     */
    var consentEnabled: Boolean = false
    /**
     * Set from purposeData.type; compared with "COOKIE", "IAB2_PURPOSE" and "IAB2V2_PURPOSE" and
     * checked by isSpecialPurpose and isFeature.
     */
    lateinit var groupType: String
    var purposeAdapter: PurposeItemAdapter? = null
    lateinit var groupId: String
    /**
     * Taken from the "position" key of the item-details-links style; only "top" and "bottom" are
     * handled, so any other value leaves the affected link views as inflated.
     */
    var bannerPosition: String? = null
    /**
     * Taken from the "descriptionDetails" style key; "legal" and "user_friendly" are the values
     * acted on.
     */
    var layoutType: String? = null
    /**
     * Rebuilt on every onCreateView with this fragment as its listener and the same SDK.
     */
    var sdkListFragment: SdkListFragment? = null
    /**
     * Receives the ConsentEvent sent by onParentConsentChanged; set to null in onDestroy.
     */
    var consentEventListener: EventListener? = EventListener()
    /**
     * Copy of the theme's summary description text, set in setUiData before applyPurposeLayout
     * reads it.
     */
    var descriptionText: String? = null
    var legIntEnabled: Boolean = false
    var globalConsentMode: Boolean = false
    /**
     * Equals pcData.isIabV2Template, assigned first in setUiData; it chooses which switch set is
     * shown and refreshed.
     */
    var legitInterestMode: Boolean = false
    internal lateinit var purposeData: PurposeData
    /**
     * Mirrors purposeData.showSDKListLink; updateBannerVisibility hides all SDK-list links when it
     * is false.
     */
    var bannerEnabled: Boolean = false
    /**
     * Must be set before onCreateView and must contain a "pcUIData" object, because that object is
     * used without a null check.
     */
    var pcResponse: JSONObject? = null

    /**
     * Places the SDK-list link: enabled with "bottom" shows only the bottom variant among bottom,
     * top and primary; enabled with "top" shows top and primary and hides alt and bottom; disabled
     * or null hides all four; any other position changes nothing.
     */
    fun updateBannerVisibility() {
        if (bannerEnabled && bannerPosition != null) {
            when (bannerPosition) {
                "bottom" -> {
                    // The "bottom" case leaves sdkListLinkAlt untouched, so it keeps whatever
                    // visibility it had before.
                    sdkListLinkBottom!!.visibility = View.VISIBLE
                    sdkListLinkTop!!.visibility = View.GONE
                    sdkListLinkPrimary!!.visibility = View.GONE
                }

                "top" -> {
                    sdkListLinkTop!!.visibility = View.VISIBLE
                    sdkListLinkPrimary!!.visibility = View.VISIBLE
                    sdkListLinkAlt!!.visibility = View.GONE
                    sdkListLinkBottom!!.visibility = View.GONE
                }
            }
        } else {
            sdkListLinkTop!!.visibility = View.GONE
            sdkListLinkPrimary!!.visibility = View.GONE
            sdkListLinkAlt!!.visibility = View.GONE
            sdkListLinkBottom!!.visibility = View.GONE
        }
    }

    /**
     * Runs once per retained instance; it makes sure sdk exists before onCreateView dereferences
     * it and registers this fragment under the "OT_PC_DETAILS" tag.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the instance retained, fields such as sdk, pcData and pcResponse survive activity
        // recreation, while onCreateView runs again and rebinds every view field.
        retainInstance = true
        val applicationContext = requireContext().applicationContext
        if (applicationContext != null && sdk == null) {
            sdk = OTPublishersHeadlessSDK(applicationContext)
        }
        FragmentUtils.checkFragmentCallback(this, activity, "OT_PC_DETAILS")
    }

    /**
     * Wraps the base dialog so a DialogShowListener built from this fragment and the value 21 runs
     * when the dialog shows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(DialogShowListener(this, 21))
        return dialog
    }

    /**
     * Action 1 closes this dialog and forwards the same code to purposeListener; action 3 builds a
     * new OtPcFragment from the factory and hands it the SDK; other codes are ignored.
     */
    override fun onFragmentEvent(actionType: Int) {
        when (actionType) {
            1 -> {
                // The dialog is dismissed before the listener is told, so the listener runs with
                // this screen already closing.
                dismiss()
                purposeListener?.onAction(actionType)
            }

            3 -> {
                OtPcFragment.factory.newInstance(consentEventListener, otConfiguration)
                    .setOtPublishersHeadlessSDK(sdk!!)
            }
        }
    }

    /**
     * Builds the whole view: reads the arguments, parses styling from pcResponse into
     * defaultUiProperty, merges it with the parent property, stores the result in pcData and
     * otPCTheme, binds every view and finally calls setUiData.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        fragmentContext = requireContext()
        OtPcFragment.factory.newInstance(consentEventListener, otConfiguration)
            .setOtPublishersHeadlessSDK(sdk!!)

        // A fresh SDK-list fragment is made for every view creation and wired back to this
        // fragment and the shared SDK.
        sdkListFragment = SdkListFragment.newInstance("OT_SDK_LIST", otConfiguration)
        sdkListFragment!!.setListener(this)
        sdkListFragment!!.setOtPublishersHeadlessSDK(sdk!!)

        uiUtils = UiHelper()

        // Retrieve the arguments
        val args = this.arguments
        // Without arguments, or without the "SUBGROUP_ARRAY" string, groupJSON stays null and the
        // later groupJSON!! throws NullPointerException.
        if (args != null) {
            val groups = args.getString("SUBGROUP_ARRAY")
            this.groupJSON = groups?.let { JSONObject(it) }
        }

        // uiMode is handed to selectNonEmpty along with each plain and "Dark" key, and to the
        // parser, so light or dark values can be chosen.
        val uiMode = UiHelper.getThemeMode(requireContext(), otConfiguration)

        Log.d("OTPCDetail", "onCreateView: $groupJSON")

        val context = requireContext()
        val pcComponent = PcComponent(context)
        val sharedPrefs: SharedPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
            Context.MODE_PRIVATE
        )
        // With multi-profile on, reads go through a PreferenceStore scoped to the active profile
        // id, and an empty id is used when none is stored; otherwise the default-user file is read
        // directly.
        val isProfileSyncEnabled = ProfileUtils.isMultiProfileEnabled(context)
        val preferenceCenterData: SharedPreferences = if (isProfileSyncEnabled) {
            val profileId = sharedPrefs.getString("OT_ACTIVE_PROFILE_ID", "").orEmpty()
            PreferenceStore(context, sharedPrefs, profileId)
        } else sharedPrefs

        // A malformed "OT_MOBILE_DATA" string raises JSONException, which is logged and replaced
        // by an empty object, so view creation goes on.
        try {
            val dataStr = preferenceCenterData.getString(
                "OT_MOBILE_DATA", ""
            )
            if (!OtStringUtils.isEmpty(dataStr)) {
                JSONObject(dataStr.toString())
            } else {
                JSONObject()
            }
        } catch (e: JSONException) {
            LogUtils.logError("error while getting mobile data json, err: ", e, "OneTrust", Log.ERROR)
            JSONObject()
        }
        // The parent component's property is merged with the parsed one later, after all sections
        // have been read.
        val parentUiProperty = pcComponent.getParentUiProperty()
        val parser = UiPropertyParser(context, uiMode)
        // Both values must already be non-null here, pcResponse from the caller and groupJSON from
        // the arguments.
        val jsonObject = pcResponse!!
        val categoryData = groupJSON!!

        // Extract and parse UI properties inline
        val defaultUiProperty = UiProperty()
        // optJSONObject gives null for a missing "pcUIData" key, and the has call on the next line
        // would then throw, so pcResponse must carry this object.
        val pcUIData = jsonObject.optJSONObject("pcUIData")
        if (pcUIData.has("general")) {
            val generalObject = pcUIData.getJSONObject("general")
            if (generalObject.has("backButton")) {
                val backBtnData = generalObject.getJSONObject("backButton")
                defaultUiProperty.backButtonProperty = parser.parseBackButton(backBtnData)
            }
            // optString returns "" for missing keys, so selectNonEmpty always gets two strings,
            // plain and "Dark", never null.
            defaultUiProperty.backgroundColor = ConsentHelper.selectNonEmpty(uiMode, generalObject.optString("backgroundColor"), generalObject.optString(
                "backgroundColorDark"))
            defaultUiProperty.toggleActiveColor = ConsentHelper.selectNonEmpty(uiMode, generalObject.optString("toggleActiveColor"), generalObject.optString(
                "toggleActiveColorDark"))
            defaultUiProperty.toggleInactiveColor = ConsentHelper.selectNonEmpty(uiMode, generalObject.optString("toggleInactiveColor"), generalObject.optString(
                "toggleInactiveColorDark"))
            generalObject.has("lineBreakColor")
        }

        // Parse purpose tree properties using UiPropertyParser
        var itemDetailsLinksStyle = JSONObject()
        // Starting from empty objects means parseTextProperty and the link steps get an empty
        // style when "purposeTree" or its "styling" is missing.
        var itemTitleStyle = JSONObject()
        var itemDescriptionStyle = JSONObject()

        // Without a "purposeTree" section none of the title, description, consent or
        // legitimate-interest text properties are set, and they keep the UiProperty() defaults.
        if (pcUIData.has("purposeTree")) {
            val stylingData = pcUIData.getJSONObject("purposeTree").optJSONObject("styling")
            if (stylingData != null) {
                itemTitleStyle = stylingData.optJSONObject("itemTitle") ?: JSONObject()
                itemDetailsLinksStyle = stylingData.optJSONObject("itemDetailsLinks") ?: JSONObject()
                itemDescriptionStyle = stylingData.optJSONObject("itemDescription") ?: JSONObject()
            }

            // The summary title takes its font from pcData.pcUIProperty and its text from groupName,
            // not from the style. The subtitle below keeps the parsed style's font.
            defaultUiProperty.summaryTitleTextProperty = parser.parseTextProperty(itemTitleStyle).apply {
                text = categoryData.optString("groupName")
                fontProperty = pcData.pcUIProperty.summaryTitleTextProperty.fontProperty
            }

            // The subtitle shows the same group name but keeps the font parsed from the item-title
            // style.
            defaultUiProperty.subTitleTextProperty = parser.parseTextProperty(itemTitleStyle).apply {
                text = categoryData.optString("groupName")
            }

            // Set item description from category data, the legal description taking precedence
            defaultUiProperty.summaryTitleDescriptionTextProperty = parser.parseTextProperty(itemDescriptionStyle).apply {
                val groupDescription = categoryData.optString("groupDescription")
                val descriptionLegal = categoryData.optString("descriptionLegal")
                // With descriptionLegal "" and groupDescription "Ads" the text is "Ads"; with both
                // non-empty the legal text wins; missing keys read as "".
                text = if (!descriptionLegal.isNullOrEmpty()) descriptionLegal else groupDescription
            }
            // Set back button
            val buttonData = pcUIData.optJSONObject("buttons")
            // When "buttons" has a back button it replaces any back button parsed from "general",
            // because this step runs later.
            if (buttonData != null) {
                defaultUiProperty.backButtonProperty =
                    parser.parseBackButton(buttonData.optJSONObject("backButton"))
            }
            // stylingData may be null here when "purposeTree" has no "styling" object, and it is
            // passed on as is.
            defaultUiProperty.alwaysActiveTextProperty = parser.parseAlwaysActiveLabel(stylingData)


            // Set consent and leg int texts
            val generalObj = pcUIData.optJSONObject("general")
            // The consent and legitimate-interest titles both take the item-description style;
            // their text comes from "general" only when that object exists.
            defaultUiProperty.consentTitleTextProperty = parser.parseTextProperty(itemDescriptionStyle).apply {
                if (generalObj != null) {
                    text = generalObj.optString("consentText")
                }
            }
            defaultUiProperty.legitInterestTitleTextProperty = parser.parseTextProperty(itemDescriptionStyle).apply {
                if (generalObj != null) {
                    text = generalObj.optString("legitInterestText")
                }
            }
        }

        // Parse links using UiPropertyParser
        if (pcUIData.has("links")) {
            // All three link properties come from the same "links" object, and each one then gets
            // its text and visibility from its own key in the item-details-links style.
            val linksObj = pcUIData.getJSONObject("links")
            val policyLinkProperty = parser.parseLinks(linksObj)
            val vendorLinkProperty = parser.parseLinks(linksObj)
            val legalLinkProperty = parser.parseLinks(linksObj)

            val sdkListText = itemDetailsLinksStyle.optString("sdkListText")
            policyLinkProperty.linkTextProperty.run {
                // An empty or missing "sdkListText" gives GONE; applyTextStyle skips properties
                // that are not VISIBLE, so the link views then keep their inflated text.
                visibility = if (!sdkListText.isNullOrEmpty()) View.VISIBLE else View.GONE
                text = sdkListText
            }

            val vendorListText = itemDetailsLinksStyle.optString("vendorListText")
            vendorLinkProperty.linkTextProperty.run {
                text = vendorListText
                visibility = if (!vendorListText.isNullOrEmpty()) View.VISIBLE else View.GONE
            }

            val fullLegalText = itemDetailsLinksStyle.optString("fullLegalText")
            legalLinkProperty.linkTextProperty.run {
                text = fullLegalText
                visibility = if (!fullLegalText.isNullOrEmpty()) View.VISIBLE else View.GONE
            }

            // The property built from "sdkListText" is stored as the SDK-list link, the other two
            // as the vendor-list and full-legal links.
            defaultUiProperty.sdkListLinkProperty = policyLinkProperty
            defaultUiProperty.vendorListLinkProperty = vendorLinkProperty
            defaultUiProperty.fullLegalTextLinkProperty = legalLinkProperty
        }

        // Set purpose data
        val groupPurposeData = CategoryMapper.toPurposeData(categoryData).apply {
            groupDescriptionPosition = itemDetailsLinksStyle.optString("position")
            descriptionType = itemDetailsLinksStyle.optString("descriptionDetails")
        }

        // Create final PC data model
        val updatedPcData = pcData.apply {
            pcDetailProperty = defaultUiProperty
            // Inside apply this assigns pcData's own purposeData property, not the fragment field,
            // which is set from it below.
            purposeData = groupPurposeData
        }

        // Merge parent UI properties with the parsed ones
        val mergedUiProperty = FragmentUtils.mergeUiProperty(
            parentUiProperty,
            updatedPcData.pcDetailProperty,
            pcComponent.accessibilityFlags()
        )
        updatedPcData.pcDetailProperty = mergedUiProperty

        this.pcData = updatedPcData
        otPCTheme = mergedUiProperty
        // The !! holds because toPurposeData's result was just stored on pcData.
        purposeData = updatedPcData.purposeData!!

        // consentEnabled, groupType and groupId are all read later: groupId by the SDK calls, the
        // other two by the visibility rules.
        consentEnabled = purposeData.hasLegIntOptOut
        groupType = purposeData.type
        groupId = purposeData.groupId

        // The numeric ids here and below are resource ids of the inflated layout; each view field
        // is bound once per view creation.
        val rowLayout =
            uiUtils!!.getOTView(requireContext(), inflater, container, 2131427482)
        containerLayout = rowLayout.findViewById(2131231202)
        titleText = rowLayout.findViewById(2131231401)
        summaryDescription = rowLayout.findViewById(2131231399)
        subTitleText = rowLayout.findViewById(2131231559)
        legalDescription = rowLayout.findViewById(2131231557)
        progressContainer = rowLayout.findViewById(2131231112)
        contentContainer = rowLayout.findViewById(2131231410)
        consentHeaderText = rowLayout.findViewById(2131231644)
        legIntHeaderText = rowLayout.findViewById(2131231662)
        consentSwitch = rowLayout.findViewById(2131231398)
        consentSwitchAlt = rowLayout.findViewById(2131230978)
        legIntSwitch = rowLayout.findViewById(2131231181)
        backButton = rowLayout.findViewById(2131230860)
        vendorLinkHeader = rowLayout.findViewById(2131231733)
        fullLegalLinkPrimary = rowLayout.findViewById(2131231750)
        consentStatusText = rowLayout.findViewById(2131231404)
        legIntLabel = rowLayout.findViewById(2131231405)
        legIntSwitchAlt = rowLayout.findViewById(2131231400)
        consentSwitchBottom = rowLayout.findViewById(2131230979)
        consentSwitchTop = rowLayout.findViewById(2131231397)
        recyclerView = rowLayout.findViewById(2131231451)
        alwaysActiveHeader = rowLayout.findViewById(2131230836)
        alwaysActiveText = rowLayout.findViewById(2131230837)
        alwaysActiveAlt = rowLayout.findViewById(2131230839)
        vendorLinkBottom = rowLayout.findViewById(2131231734)
        legalLinkPrimary = rowLayout.findViewById(2131231751)
        vendorLinkTop = rowLayout.findViewById(2131231735)
        legalLinkTop = rowLayout.findViewById(2131231752)
        legalLinkBottom = rowLayout.findViewById(2131231753)
        sdkListLinkTop = rowLayout.findViewById(2131231478)
        sdkListLinkPrimary = rowLayout.findViewById(2131231480)
        sdkListLinkAlt = rowLayout.findViewById(2131231482)
        sdkListLinkBottom = rowLayout.findViewById(2131231481)
        vendorLinkLabel = rowLayout.findViewById(2131231737)
        legalLinkLabel = rowLayout.findViewById(2131231754)
        alwaysActiveLabel = rowLayout.findViewById(2131231396)
        poweredByText = rowLayout.findViewById(2131231756)
        legalLinkSecondary = rowLayout.findViewById(2131231749)
        // The layout manager is set now and the adapter later, in applyPurposeLayout, which runs
        // only for groups with subgroups.
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = LinearLayoutManager(fragmentContext)
        // Every link view and the back button share this fragment as click listener, but onClick
        // reacts only to the back button's id.
        backButton!!.setOnClickListener(this)
        vendorLinkHeader!!.setOnClickListener(this)
        fullLegalLinkPrimary!!.setOnClickListener(this)
        legalLinkPrimary!!.setOnClickListener(this)
        legalLinkSecondary!!.setOnClickListener(this)
        vendorLinkBottom!!.setOnClickListener(this)
        vendorLinkTop!!.setOnClickListener(this)
        legalLinkTop!!.setOnClickListener(this)
        vendorLinkLabel!!.setOnClickListener(this)
        legalLinkLabel!!.setOnClickListener(this)
        legalLinkBottom!!.setOnClickListener(this)
        sdkListLinkTop!!.setOnClickListener(this)
        sdkListLinkPrimary!!.setOnClickListener(this)
        sdkListLinkAlt!!.setOnClickListener(this)
        sdkListLinkBottom!!.setOnClickListener(this)
        FragmentUtils.setupView("OTPCDetail", fragmentContext, rowLayout)
        // setUiData must run after every findViewById above, because it dereferences all these
        // views with !!.
        setUiData()
        return rowLayout
    }

    /**
     * consentEventListener is set only at construction, so it is kept while a retained instance
     * rebuilds its view and released when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        consentEventListener = null
        purposeListener = null
    }

    /**
     * Toggle states are read again from the SDK on each resume, so values changed while this
     * screen was hidden are shown.
     */
    override fun onResume() {
        super.onResume()
        refreshToggleStates()
    }

    /**
     * Called through ConsentActionListener; it resyncs the parent switches and then rebinds every
     * subgroup row.
     */
    override fun refreshGroups() {
        refreshToggleStates()
        purposeAdapter?.notifyDataSetChanged()
    }

    /**
     * Lays out a group that has subgroups; setUiData calls it only after setting
     * legitInterestMode, layoutType, bannerPosition and descriptionText, all of which it reads.
     */
    fun applyPurposeLayout() {
        recyclerView!!.visibility = View.VISIBLE
        progressContainer!!.visibility = View.GONE
        titleText!!.visibility = View.VISIBLE
        summaryDescription!!.visibility = if (!OtStringUtils.isEmpty(descriptionText)) View.VISIBLE else View.GONE
        consentSwitch!!.visibility = View.VISIBLE
        legIntSwitchAlt!!.visibility = View.VISIBLE
        consentStatusText!!.visibility = View.VISIBLE
        legIntLabel!!.visibility = View.VISIBLE
        containerLayout!!.setPadding(0, 0, 0, 60)
        // For an IAB purpose, "bottom" shows the label variants of the vendor and legal links and
        // "top" shows the top variants; a null position leaves them as they are.
        if (purposeData.isIabPurpose) {
            if (bannerPosition != null) {
                if (bannerPosition == "bottom") {
                    vendorLinkLabel!!.visibility = View.VISIBLE
                    legalLinkLabel!!.visibility = View.VISIBLE
                    vendorLinkTop!!.visibility = View.GONE
                    legalLinkTop!!.visibility = View.GONE
                    contentContainer!!.setPadding(0, 0, 0, 80)
                } else if (bannerPosition == "top") {
                    vendorLinkTop!!.visibility = View.VISIBLE
                    legalLinkTop!!.visibility = View.VISIBLE
                    vendorLinkLabel!!.visibility = View.GONE
                    legalLinkLabel!!.visibility = View.GONE
                }
            }
        } else {
            // For other groups each child whose type contains "IAB" applies the same placement
            // again; with child types "COOKIE" and "IAB2_PURPOSE" only the second one acts.
            var childrenArray: JSONArray = JSONArray()
            if (purposeData.hasSubgroups) {
                childrenArray = groupJSON!!.getJSONArray("children")
            }
            for (i in 0 until childrenArray.length()) {
                val childObject = childrenArray.getJSONObject(i)
                if (childObject.getString("type").contains("IAB")) {
                    if (bannerPosition == "bottom") {
                        vendorLinkLabel!!.visibility = View.VISIBLE
                        vendorLinkTop!!.visibility = View.GONE
                        // At the bottom, "user_friendly" shows the legal label and "legal" hides
                        // both legal variants; the vendor label shows in either case.
                        if (layoutType == "user_friendly") {
                            legalLinkLabel!!.visibility = View.VISIBLE
                            legalLinkTop!!.visibility = View.GONE
                        } else if (layoutType == "legal") {
                            legalLinkLabel!!.visibility = View.GONE
                            legalLinkTop!!.visibility = View.GONE
                        }
                        contentContainer!!.setPadding(0, 0, 0, 80)
                    } else if (bannerPosition == "top") {
                        vendorLinkTop!!.visibility = View.VISIBLE
                        vendorLinkLabel!!.visibility = View.GONE
                        if (layoutType == "user_friendly") {
                            legalLinkLabel!!.visibility = View.GONE
                            legalLinkTop!!.visibility = View.VISIBLE
                        } else if (layoutType == "legal") {
                            legalLinkLabel!!.visibility = View.GONE
                            legalLinkTop!!.visibility = View.GONE
                        }
                    }
                }
            }
        }
        // The IAB v2 template hides the legal label and top variants whatever the placement steps
        // above decided.
        if (pcData.isIabV2Template) {
            legalLinkLabel!!.visibility = View.GONE
            legalLinkTop!!.visibility = View.GONE
        }
        if (purposeData.isAlwaysActive) {
            recyclerView!!.setPadding(0, 60, 0, 100)
        }
        // The description text is set once here, and the "legal" branch below sets it again and
        // decides its visibility.
        uiUtils!!.setText(requireContext(), summaryDescription!!, descriptionText)
        // In the "legal" layout, COOKIE and other groups both hide the four legal-link views; only
        // non-COOKIE groups also hide legalLinkLabel.
        if (layoutType == "legal") {
            if (purposeData.type == "COOKIE") {
                legalLinkPrimary!!.visibility = View.GONE
                legalLinkTop!!.visibility = View.GONE
                fullLegalLinkPrimary!!.visibility = View.GONE
                legalLinkBottom!!.visibility = View.GONE
                val description = descriptionText
                if (description != null && !OtStringUtils.isEmpty(description)) {
                    uiUtils!!.setText(requireContext(), summaryDescription!!, description)
                    summaryDescription!!.visibility = View.VISIBLE
                } else {
                    summaryDescription!!.visibility = View.GONE
                }
            } else {
                legalLinkPrimary!!.visibility = View.GONE
                legalLinkTop!!.visibility = View.GONE
                fullLegalLinkPrimary!!.visibility = View.GONE
                legalLinkBottom!!.visibility = View.GONE
                legalLinkLabel!!.visibility = View.GONE
                val description = descriptionText
                if (description != null && !OtStringUtils.isEmpty(description)) {
                    uiUtils!!.setText(requireContext(), summaryDescription!!, description)
                    summaryDescription!!.visibility = View.VISIBLE
                } else {
                    summaryDescription!!.visibility = View.GONE
                }
            }
        }

        // A new adapter is built from the full group JSON and pcData each time this runs,
        // replacing any earlier one.
        purposeAdapter = PurposeItemAdapter(
            this@PurposeDetailsFragment,
            fragmentContext, otConfiguration, pcData, sdk!!, groupJSON!!
        )
        recyclerView!!.adapter = purposeAdapter
        legIntEnabled = purposeData.hasLegIntOptOut
        globalConsentMode = purposeData.hasConsentOptOut
        // A consentToggleStatus of 2, a special purpose or a feature hides every switch and
        // header, shows the always-active views that match legitInterestMode, and returns early,
        // so the title padding and consent rules below are skipped.
        if (groupJSON!!.optInt("consentToggleStatus") == 2 || OtStringUtils.isSpecialPurpose(groupType) || OtStringUtils.isFeature(groupType)) {
            consentSwitchAlt!!.visibility = View.GONE
            consentSwitchBottom!!.visibility = View.GONE
            consentSwitch!!.visibility = View.GONE
            consentSwitchTop!!.visibility = View.GONE
            legIntSwitch!!.visibility = View.GONE
            legIntSwitchAlt!!.visibility = View.GONE
            legIntLabel!!.visibility = View.GONE
            legIntHeaderText!!.visibility = View.GONE
            consentHeaderText!!.visibility = View.GONE
            if (!legitInterestMode) {
                consentStatusText!!.visibility = View.GONE
                alwaysActiveHeader!!.visibility = View.GONE
                alwaysActiveLabel!!.visibility = View.VISIBLE
            } else {
                consentStatusText!!.visibility = View.VISIBLE
                alwaysActiveHeader!!.visibility = View.VISIBLE
                alwaysActiveLabel!!.visibility = View.GONE
            }
            return
        }

        titleText!!.setPadding(0, 0, 0, 25)

        // The legitimate-interest switch appears only for IAB2 or IAB2V2 purposes with the opt-out
        // flag and only in legitInterestMode; otherwise both legitimate-interest switches and
        // their labels are hidden.
        if (legIntEnabled &&
            (groupType == "IAB2_PURPOSE" || groupType == "IAB2V2_PURPOSE") && consentEnabled
        ) {
            legIntSwitch!!.visibility = if (legitInterestMode) View.VISIBLE else View.GONE
            legIntHeaderText!!.visibility = if (legitInterestMode) View.VISIBLE else View.GONE
        } else {
            legIntSwitch!!.visibility = View.GONE
            legIntHeaderText!!.visibility = View.GONE
            legIntSwitchAlt!!.visibility = View.GONE
            legIntLabel!!.visibility = View.GONE
        }


        // In legitInterestMode consent uses the alt switch with its header; otherwise the top and
        // bottom switches show, and the container gets 80 bottom padding only when there is a
        // description.
        if (globalConsentMode) {
            if (legitInterestMode) {
                consentSwitchAlt!!.visibility = View.VISIBLE
                consentHeaderText!!.visibility = View.VISIBLE
                contentContainer!!.setPadding(0, 0, 0, 100)
            } else {
                consentSwitchAlt!!.visibility = View.GONE
                consentHeaderText!!.visibility = View.GONE
                consentSwitch!!.visibility = View.GONE
                consentStatusText!!.visibility = View.GONE
                consentSwitchBottom!!.visibility = View.VISIBLE
                consentSwitchTop!!.visibility = View.VISIBLE
                if (!OtStringUtils.isEmpty(descriptionText)) {
                    summaryDescription!!.visibility = View.VISIBLE
                    contentContainer!!.setPadding(0, 0, 0, 80)
                } else {
                    summaryDescription!!.visibility = View.GONE
                    contentContainer!!.setPadding(0, 0, 0, 0)
                }
            }
        } else {
            consentSwitchAlt!!.visibility = View.GONE
            consentHeaderText!!.visibility = View.GONE
            consentSwitch!!.visibility = View.GONE
            consentStatusText!!.visibility = View.GONE
        }
    }

    /**
     * Styles every view from otPCTheme, then decides link and switch visibility, wires the toggle
     * listeners and sets the legitimate-interest switch; legitInterestMode is assigned first
     * because the later steps read it.
     */
    fun setUiData() {
        legitInterestMode = pcData.isIabV2Template
        try {
            if (otPCTheme != null) {
                // Color.parseColor throws IllegalArgumentException on an unparsable color; the
                // catch below then skips the rest of the styling, while the visibility logic after
                // the try still runs.
                contentContainer!!.setBackgroundColor(Color.parseColor(otPCTheme!!.backgroundColor))
                applyTextStyle(titleText!!, otPCTheme!!.summaryTitleTextProperty)
                applyTextStyle(subTitleText!!, otPCTheme!!.subTitleTextProperty)
                applyTextStyle(consentHeaderText!!, otPCTheme!!.consentTitleTextProperty)
                // The consent header and status texts share one style, and the two
                // legitimate-interest texts share another.
                applyTextStyle(consentStatusText!!, otPCTheme!!.consentTitleTextProperty)
                applyTextStyle(legIntHeaderText!!, otPCTheme!!.legitInterestTitleTextProperty)
                applyTextStyle(legIntLabel!!, otPCTheme!!.legitInterestTitleTextProperty)
                applyTextStyle(summaryDescription!!, otPCTheme!!.summaryTitleDescriptionTextProperty)
                applyTextStyle(legalDescription!!, otPCTheme!!.summaryTitleDescriptionTextProperty)

                val alwaysActiveTextProperty = otPCTheme!!.alwaysActiveTextProperty
                applyTextStyle(alwaysActiveText!!, alwaysActiveTextProperty)
                applyTextStyle(alwaysActiveHeader!!, alwaysActiveTextProperty)
                applyTextStyle(alwaysActiveAlt!!, alwaysActiveTextProperty)
                applyTextStyle(alwaysActiveLabel!!, alwaysActiveTextProperty)

                val vendorListLinkText = otPCTheme!!.vendorListLinkProperty.linkTextProperty
                applyTextStyle(vendorLinkHeader!!, vendorListLinkText)
                applyTextStyle(vendorLinkBottom!!, vendorListLinkText)
                applyTextStyle(vendorLinkTop!!, vendorListLinkText)
                applyTextStyle(vendorLinkLabel!!, vendorListLinkText)

                val sdkListLinkText = otPCTheme!!.sdkListLinkProperty.linkTextProperty
                applyTextStyle(sdkListLinkPrimary!!, sdkListLinkText)
                applyTextStyle(sdkListLinkTop!!, sdkListLinkText)
                applyTextStyle(sdkListLinkBottom!!, sdkListLinkText)
                applyTextStyle(sdkListLinkAlt!!, sdkListLinkText)

                val fullLegalLinkText = otPCTheme!!.fullLegalTextLinkProperty.linkTextProperty
                applyTextStyle(legalLinkBottom!!, fullLegalLinkText)
                applyTextStyle(legalLinkTop!!, fullLegalLinkText)
                applyTextStyle(fullLegalLinkPrimary!!, fullLegalLinkText)
                applyTextStyle(legalLinkPrimary!!, fullLegalLinkText)
                applyTextStyle(legalLinkSecondary!!, fullLegalLinkText)
                applyTextStyle(legalLinkLabel!!, fullLegalLinkText)

                val fullLegalTextLinkProperty = otPCTheme!!.fullLegalTextLinkProperty
                // Each full-legal link view gets the same accessibility text with the value 1.
                AccessibilityUtils.setDelegate(legalLinkBottom!!, LinkAccessibilityDelegate(fullLegalTextLinkProperty.accessibilityText(), 1))
                AccessibilityUtils.setDelegate(legalLinkTop!!, LinkAccessibilityDelegate(fullLegalTextLinkProperty.accessibilityText(), 1))
                AccessibilityUtils.setDelegate(fullLegalLinkPrimary!!, LinkAccessibilityDelegate(fullLegalTextLinkProperty.accessibilityText(), 1))
                AccessibilityUtils.setDelegate(legalLinkPrimary!!, LinkAccessibilityDelegate(fullLegalTextLinkProperty.accessibilityText(), 1))
                AccessibilityUtils.setDelegate(legalLinkSecondary!!, LinkAccessibilityDelegate(fullLegalTextLinkProperty.accessibilityText(), 1))
                AccessibilityUtils.setDelegate(legalLinkLabel!!, LinkAccessibilityDelegate(fullLegalTextLinkProperty.accessibilityText(), 1))

                // Gives every switch a content description from the consent or legitimate-interest
                // title text.
                setToggleDescriptions()
                backButton!!.setColorFilter(Color.parseColor(otPCTheme!!.backButtonProperty.color))
                backButton!!.contentDescription = otPCTheme!!.backButtonProperty.accessibilityLabel()

                // Underline the link texts
                fullLegalLinkPrimary!!.paintFlags = fullLegalLinkPrimary!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                // OR-ing the underline flag keeps any paint flags the view already has.
                legalLinkPrimary!!.paintFlags = legalLinkPrimary!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                legalLinkSecondary!!.paintFlags = legalLinkSecondary!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                legalLinkTop!!.paintFlags = legalLinkTop!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                legalLinkBottom!!.paintFlags = legalLinkBottom!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                legalLinkLabel!!.paintFlags = legalLinkLabel!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                vendorLinkHeader!!.paintFlags = vendorLinkHeader!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                vendorLinkBottom!!.paintFlags = vendorLinkBottom!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                vendorLinkTop!!.paintFlags = vendorLinkTop!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                vendorLinkLabel!!.paintFlags = vendorLinkLabel!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                sdkListLinkPrimary!!.paintFlags = sdkListLinkPrimary!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                sdkListLinkTop!!.paintFlags = sdkListLinkTop!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                sdkListLinkAlt!!.paintFlags = sdkListLinkAlt!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                sdkListLinkBottom!!.paintFlags = sdkListLinkBottom!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
        } catch (e: IllegalArgumentException) {
            OTLogger.log("OneTrust", Log.ERROR, "Error while applying Styles to PC Details view, err : " + e.message)
        }
        // These three fields come from purposeData and must be set before the visibility steps
        // below and before applyPurposeLayout.
        layoutType = purposeData.descriptionType
        bannerEnabled = purposeData.showSDKListLink
        bannerPosition = purposeData.groupDescriptionPosition
        val generalVendorHelper = VendorListHelper(requireContext(), 15)
        generalVendorHelper.vendorLabels
        val context = requireContext()
        val sharedPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
            Context.MODE_PRIVATE
        )
        val preferences = OTUtils.getDefaultUserPreferences(context)
        if (LogUtils.getBoolean(false, preferences, "OT_ENABLE_MULTI_PROFILE")) {
            val profileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            val profilePreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OTT_USER_" + ProfileManager(context).getProfileSuffix(profileId),
                Context.MODE_PRIVATE
            )
            sharedPreferences.edit()
            profilePreferences.edit()
        }
        // For groups with subgroups and the SDK-list link on, "bottom" shows sdkListLinkAlt and
        // "top" shows sdkListLinkTop; groups without subgroups that are not IAB purposes use
        // updateBannerVisibility.
        if (purposeData.hasSubgroups) {
            if (purposeData.showSDKListLink) {
                val position = bannerPosition
                if (position != null) {
                    if (position == "bottom") {
                        sdkListLinkAlt!!.visibility = View.VISIBLE
                    } else if (bannerPosition == "top") {
                        sdkListLinkAlt!!.visibility = View.GONE
                        sdkListLinkTop!!.visibility = View.VISIBLE
                    }
                }
            }
        } else if (!purposeData.isIabPurpose) {
            updateBannerVisibility()
        }
        // This padding may be changed again by applyPurposeLayout or the single-purpose branch
        // below.
        contentContainer!!.setPadding(0, 0, 0, 80)
        val linksPosition = bannerPosition
        // Vendor and legal links are placed only for IAB purposes in the IAB v2 template with a
        // known position; setViewVisibility may show legalLinkSecondary in place of the given
        // view.
        if (pcData.isIabV2Template && purposeData.isIabPurpose && linksPosition != null) {
            if (linksPosition == "bottom") {
                vendorLinkBottom!!.visibility = View.VISIBLE
                legIntHeaderText!!.visibility = View.VISIBLE
                legIntLabel!!.visibility = View.VISIBLE
                vendorLinkHeader!!.visibility = View.GONE
                setViewVisibility(legalLinkPrimary!!)
                fullLegalLinkPrimary!!.visibility = View.GONE
            } else if (bannerPosition == "top") {
                vendorLinkHeader!!.visibility = View.VISIBLE
                legIntHeaderText!!.visibility = View.VISIBLE
                legIntLabel!!.visibility = View.VISIBLE
                setViewVisibility(fullLegalLinkPrimary!!)
                vendorLinkBottom!!.visibility = View.GONE
                legalLinkPrimary!!.visibility = View.GONE
            }
        } else {
            // Otherwise the header and primary link views are hidden, and non-IAB purposes get the
            // SDK-list placement from updateBannerVisibility.
            vendorLinkHeader!!.visibility = View.GONE
            legIntHeaderText!!.visibility = View.GONE
            legIntLabel!!.visibility = View.GONE
            fullLegalLinkPrimary!!.visibility = View.GONE
            if (!purposeData.isIabPurpose) {
                updateBannerVisibility()
            }
        }
        // Read from the merged theme, so it already holds descriptionLegal when that was
        // non-empty.
        descriptionText = otPCTheme!!.summaryTitleDescriptionTextProperty.text
        // Groups without subgroups hide the list and the title and show the subtitle as heading
        // with the description in legalDescription.
        if (purposeData.hasSubgroups) {
            applyPurposeLayout()
        } else {
            containerLayout!!.setPadding(0, 0, 0, 0)
            sdkListLinkTop!!.visibility = View.GONE
            progressContainer!!.visibility = View.VISIBLE
            recyclerView!!.visibility = View.GONE
            titleText!!.visibility = View.GONE
            legalDescription!!.visibility = if (!OtStringUtils.isEmpty(descriptionText)) View.VISIBLE else View.GONE
            summaryDescription!!.visibility = View.GONE
            consentSwitch!!.visibility = View.GONE
            legIntSwitchAlt!!.visibility = View.GONE
            consentStatusText!!.visibility = View.GONE
            legIntLabel!!.visibility = View.GONE
            val summaryTitle = otPCTheme!!.summaryTitleTextProperty.text
            subTitleText!!.text = summaryTitle
            AccessibilityUtils.setHeading(subTitleText!!, true)
            AccessibilityUtils.setHeading(titleText!!, true)
            uiUtils!!.setText(requireContext(), legalDescription!!, descriptionText)
            uiUtils!!.setText(requireContext(), summaryDescription!!, descriptionText)
            // In the "legal" layout non-COOKIE groups keep the description but hide all four
            // legal-link views.
            if (layoutType == "legal" && groupType != "COOKIE") {
                uiUtils!!.setText(requireContext(), legalDescription!!, descriptionText)
                legalLinkPrimary!!.visibility = View.GONE
                legalLinkTop!!.visibility = View.GONE
                fullLegalLinkPrimary!!.visibility = View.GONE
                legalLinkBottom!!.visibility = View.GONE
            }
            legIntEnabled = purposeData.hasLegIntOptOut
            globalConsentMode = purposeData.hasConsentOptOut
            // An always-active group hides every switch; legitInterestMode shows the consent
            // header with alwaysActiveText, otherwise alwaysActiveAlt is shown.
            if (purposeData.isAlwaysActive) {
                consentSwitchAlt!!.visibility = View.GONE
                consentSwitch!!.visibility = View.GONE
                legIntSwitch!!.visibility = View.GONE
                legIntSwitchAlt!!.visibility = View.GONE
                legIntLabel!!.visibility = View.GONE
                legIntHeaderText!!.visibility = View.GONE
                if (legitInterestMode) {
                    consentStatusText!!.visibility = View.GONE
                    alwaysActiveHeader!!.visibility = View.GONE
                    alwaysActiveAlt!!.visibility = View.GONE
                    consentHeaderText!!.visibility = View.VISIBLE
                    alwaysActiveText!!.visibility = View.VISIBLE
                } else {
                    consentHeaderText!!.visibility = View.GONE
                    alwaysActiveText!!.visibility = View.GONE
                    alwaysActiveAlt!!.visibility = View.VISIBLE
                }
            } else {
                if (legIntEnabled &&
                    (groupType == "IAB2_PURPOSE" || groupType == "IAB2V2_PURPOSE") && consentEnabled
                ) {
                    legIntSwitch!!.visibility = View.VISIBLE
                    legIntHeaderText!!.visibility = View.VISIBLE
                } else {
                    // INVISIBLE keeps the switch's space in the layout, unlike the GONE used for
                    // the other hidden views.
                    legIntSwitch!!.visibility = View.INVISIBLE
                    legIntHeaderText!!.visibility = View.GONE
                    legIntSwitchAlt!!.visibility = View.GONE
                    legIntLabel!!.visibility = View.GONE
                }
                // With consent opt-out, the IAB v2 template shows the alt switch and header; other
                // templates show only the bottom switch.
                if (globalConsentMode) {
                    if (!legitInterestMode) {
                        consentSwitchAlt!!.visibility = View.GONE
                        consentHeaderText!!.visibility = View.GONE
                        consentSwitchBottom!!.visibility = View.VISIBLE
                        consentSwitchTop!!.visibility = View.GONE
                    } else {
                        consentSwitchAlt!!.visibility = View.VISIBLE
                        consentHeaderText!!.visibility = View.VISIBLE
                    }
                } else {
                    consentSwitchAlt!!.visibility = View.GONE
                    consentHeaderText!!.visibility = View.GONE
                    consentSwitch!!.visibility = View.GONE
                    consentStatusText!!.visibility = View.GONE
                }
            }
        }
        val alwaysActiveTextProperty = otPCTheme!!.alwaysActiveTextProperty
        // Status 2 with an empty always-active text hides the status, always-active and header
        // texts, so nothing empty is shown; with any text present they stay as set above.
        if (groupJSON!!.optInt("consentToggleStatus") == 2 && OtStringUtils.isEmpty(alwaysActiveTextProperty.text)) {
            consentStatusText!!.visibility = View.GONE
            alwaysActiveHeader!!.visibility = View.GONE
            alwaysActiveText!!.visibility = View.GONE
            consentHeaderText!!.visibility = View.GONE
        }
        // When accessibility is on, all six switch ids are linked to the group title text.
        if (FragmentUtils.isAccessibilityEnabled(requireContext())) {
            val title = otPCTheme!!.summaryTitleTextProperty.text
            if (title != null) {
                FragmentUtils.setToggleAccessibility(requireContext(), title, contentContainer, 2131231398)
                FragmentUtils.setToggleAccessibility(requireContext(), title, contentContainer, 2131231400)
                FragmentUtils.setToggleAccessibility(requireContext(), title, contentContainer, 2131230978)
                FragmentUtils.setToggleAccessibility(requireContext(), title, contentContainer, 2131231181)
                FragmentUtils.setToggleAccessibility(requireContext(), title, contentContainer, 2131230979)
                FragmentUtils.setToggleAccessibility(requireContext(), title, contentContainer, 2131231397)
            }
        }
        TextViewUtils.applyPoweredBy(poweredByText!!, otConfiguration, pcData.pcUIProperty)
        // The number selects which toggle action the listener runs
        consentSwitch!!.setOnClickListener(ParentToggleClickListener(this, 0))
        consentSwitchTop!!.setOnClickListener(ParentToggleClickListener(this, 1))
        legIntSwitchAlt!!.setOnClickListener(ParentToggleClickListener(this, 2))
        consentSwitchAlt!!.setOnClickListener(ParentToggleClickListener(this, 3))
        consentSwitchBottom!!.setOnClickListener(ParentToggleClickListener(this, 4))
        // Only a local value of 1 counts as on; 0, -1 or any other value leaves the switch
        // unchecked and gives it the inactive color.
        legIntSwitch!!.isChecked = sdk!!.getPurposeLegitInterestLocal(groupId) == 1
        if (sdk!!.getPurposeLegitInterestLocal(groupId) == 1) {
            uiUtils!!.setSwitchColors(
                requireContext(), legIntSwitch!!, otPCTheme!!.toggleThumbColor,
                otPCTheme!!.toggleActiveColor
            )
        } else {
            uiUtils!!.setSwitchColors(
                requireContext(), legIntSwitch!!, otPCTheme!!.toggleThumbColor,
                otPCTheme!!.toggleInactiveColor
            )
        }
        legIntSwitch!!.setOnClickListener(ParentToggleClickListener(this, 5))
    }

    /**
     * Reads the group's local consent and, in legitInterestMode, legitimate interest from the SDK,
     * treating only 1 as on, and updates the switches of the active set together with their
     * colors.
     */
    fun refreshToggleStates() {
        val purposeGroupId = purposeData.groupId
        val consentStatus =
            sdk!!.getPurposeConsentLocal(purposeGroupId)
        val isConsentOn = consentStatus == 1

        // Outside legitInterestMode only the top and bottom consent switches are synced; the other
        // four keep their states.
        if (!legitInterestMode) {
            consentSwitchTop!!.isChecked = isConsentOn
            applySwitchColors(consentSwitchTop!!, isConsentOn)
            consentSwitchBottom!!.isChecked = isConsentOn
            applySwitchColors(consentSwitchBottom!!, isConsentOn)
        } else {
            val isLegitOn = sdk!!.getPurposeLegitInterestLocal(purposeGroupId) == 1
            consentSwitch!!.isChecked = isConsentOn
            legIntSwitchAlt!!.isChecked = isLegitOn

            applySwitchColors(consentSwitch!!, isConsentOn)
            applySwitchColors(legIntSwitchAlt!!, isLegitOn)

            consentSwitchAlt!!.isChecked = isConsentOn
            applySwitchColors(consentSwitchAlt!!, isConsentOn)
            legIntSwitch!!.isChecked = isLegitOn
            applySwitchColors(legIntSwitch!!, isLegitOn)
        }
    }

    /**
     * The thumb always uses toggleThumbColor, and the track takes the active or inactive color
     * from the flag.
     */
    fun applySwitchColors(switchCompat: SwitchCompat, isConsentOn: Boolean) {
        uiUtils!!.setSwitchColors(
            requireContext(), switchCompat, otPCTheme!!.toggleThumbColor,
            if (isConsentOn) otPCTheme!!.toggleActiveColor else otPCTheme!!.toggleInactiveColor
        )
    }

    /**
     * All four consent switches share the consent title as content description, and both
     * legitimate-interest switches share their title.
     */
    fun setToggleDescriptions() {
        val consentLabel = otPCTheme!!.consentTitleTextProperty.text
        val legIntLabel = otPCTheme!!.legitInterestTitleTextProperty.text
        consentSwitch!!.contentDescription = consentLabel
        consentSwitchAlt!!.contentDescription = consentLabel
        consentSwitchBottom!!.contentDescription = consentLabel
        consentSwitchTop!!.contentDescription = consentLabel
        legIntSwitch!!.contentDescription = legIntLabel
        legIntSwitchAlt!!.contentDescription = legIntLabel
    }

    /**
     * Outside the IAB v2 template the given view is shown; in the template it is hidden, and
     * legalLinkSecondary is shown instead only when the purpose has illustrations.
     */
    fun setViewVisibility(view: TextView) {
        var target = view
        if (pcData.isIabV2Template) {
            target.visibility = View.GONE
            if (!purposeData.hasIllustrations) {
                return
            }
            target = legalLinkSecondary!!
        }
        target.visibility = View.VISIBLE
    }

    /**
     * Applies text, color, font, size and alignment only when the property is VISIBLE; any other
     * property leaves the view untouched.
     */
    fun applyTextStyle(view: TextView, componentModel: TextProperty) {
        if (componentModel.visibility == View.VISIBLE) {
            uiUtils!!.setText(requireContext(), view, componentModel.text)
            val textColor = componentModel.textColor
            if (!textColor.isNullOrEmpty()) view.setTextColor(
                Color.parseColor(
                    componentModel.textColor
                )
            )
            // A property without a font throws here; a non-numeric font value throws
            // NumberFormatException, an IllegalArgumentException, which setUiData's catch handles.
            val font: FontProperty = componentModel.fontProperty!!
            uiUtils!!.applyFont(view, font, otConfiguration)
            // The size is parsed as a float and set in sp; "14" gives 14sp, and an empty value
            // keeps the current size.
            if (!OtStringUtils.isEmpty(font.value)) view.textSize =
                java.lang.Float.parseFloat(font.value!!)
            UiHelper.setTextAlignment(view, componentModel.textAlignment)
        }
    }


    /**
     * Only the back button acts: the dialog closes and purposeListener gets action 4; the link
     * views that share this listener do nothing here.
     */
    override fun onClick(view: View) {
        if (view.id == 2131230860) {
            dismiss()
            purposeListener?.onAction(4)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // uiUtils is created in onCreateView, so this call depends on the view having been built.
        uiUtils!!.handleConfigurationChange(activity, themeHelper)
    }

    /**
     * Pushes a parent switch's checked state to every child group; it does nothing for groups
     * without subgroups, and compoundButton must be non-null.
     */
    fun updateSubGroupConsent(
        compoundButton: SwitchCompat?,
        isLegitInterest: Boolean
    ) {
        if (purposeData.hasSubgroups) {
            val context = requireContext()
            // temporary variables for the leg int and consent data from the sharedPreferences
            var tempConsentDataVar = JSONObject()
            var tempLegIntDataVar = JSONObject()

            val prefs: SharedPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceCMP_Prefs",
                Context.MODE_PRIVATE
            )
            val preferenceCenterData: SharedPreferences =
                if (ProfileUtils.isMultiProfileEnabled(context)) {
                    val profileId = prefs.getString("OT_ACTIVE_PROFILE_ID", "")
                    PreferenceStore(
                        context,
                        prefs,
                        profileId.orEmpty()
                    )
                } else {
                    prefs
                }

            // JSONObject throws JSONException when a stored map string is malformed.
            val allConsentData =
                preferenceCenterData.getString("OT_CMP_CONSENT_STATUS_MAP", "")
            if (!allConsentData.isNullOrEmpty()) {
                tempConsentDataVar = JSONObject(allConsentData)
            }
            val allLegIntData =
                preferenceCenterData.getString("OT_CMP_LI_STATUS_MAP", "")
            if (!allLegIntData.isNullOrEmpty()) {
                tempLegIntDataVar = JSONObject(allLegIntData)
            }

            val groupArray = groupJSON!!.getJSONArray("children")
            val isChecked = compoundButton!!.isChecked
            val sdk = sdk!!

            for (j in 0 until groupArray.length()) {
                val childJson = groupArray.getJSONObject(j)
                // A missing "consentToggleStatus" reads as 0, so that child counts as active; only
                // negative values are skipped.
                val isActive = childJson.optInt("consentToggleStatus") > -1
                val editedGroupId = childJson.getString("groupId")

                // Consent goes only to active children; legitimate interest goes only to children
                // whose local value is 0 or more, so a child at -1 is skipped.
                if (!isLegitInterest) {
                    if (isActive) sdk.updatePurposeConsent(
                        editedGroupId,
                        isChecked
                    )
                } else if (sdk.getPurposeLegitInterestLocal(editedGroupId) >= 0) {
                    sdk.updatePurposeLegitInterest(
                        editedGroupId,
                        isChecked
                    )
                }
            }
            // Rows are rebound so each subgroup switch shows the values just written.
            purposeAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * Writes the consent, sends a ConsentEvent carrying the group id and 1 or 0 to
     * consentEventListener, then recolors the toggle, which must be non-null.
     */
    fun onParentConsentChanged(
        grpId: String,
        isOn: Boolean,
        toggle: SwitchCompat?
    ) {
        LogHelper.log(Log.DEBUG, "Updating consent of parent :", "OTPCDetail", isOn)
        sdk!!.updatePurposeConsent(grpId, isOn)

        ConsentEvent(7, 0).apply {
            groupId = grpId
            consentStatus = if (isOn) 1 else 0
        }.also { uiUtils!!.sendEvent(it, consentEventListener) }

        applySwitchColors(toggle!!, isOn)
    }


    /**
     * A consent change updates consentSwitch in legitInterestMode and consentSwitchTop otherwise,
     * and a legitimate-interest change updates legIntSwitchAlt; each writes to the SDK and
     * recolors that switch, while the other switches keep their state until refreshToggleStates
     * runs.
     */
    fun updateGroupConsent(
        grpId: String?,
        isOn: Boolean,
        isLegitToggle: Boolean
    ) {
        val toggle = if (!isLegitToggle) {
            if (legitInterestMode) {
                consentSwitch!!.isChecked = isOn
                sdk!!.updatePurposeConsent(grpId!!, isOn)
                consentSwitch
            } else {
                consentSwitchTop!!.isChecked = isOn
                sdk!!.updatePurposeConsent(grpId!!, isOn)
                consentSwitchTop
            }
        } else {
            legIntSwitchAlt!!.isChecked = isOn
            sdk!!.updatePurposeLegitInterest(grpId!!, isOn)
            legIntSwitchAlt
        }

        applySwitchColors(toggle!!, isOn)
    }

    /**
     * Sets every SDK of the group to the given state; each array element is passed as its string
     * form, and a JSONException on one element is logged and the loop goes on with the next.
     */
    fun updateSdkConsents(purposeGroupId: String, isChecked: Boolean) {
        //Get list of all sdks for the selected purpose Id (purposeGroupId)
        val sdkArr: JSONArray = VendorListHelper(requireContext(), 14).getSdksOfGroup(purposeGroupId)
        val sdkSyncArraySize = sdkArr.length()
        for (j in 0 until sdkSyncArraySize) {
            try {
                sdk!!.updateSDKConsentStatus(
                    sdkArr[j].toString(),
                    isChecked
                )
            } catch (jsonException: JSONException) {
                LogUtils.logError("Error while Updating consent of SDK ", jsonException, "OTPCDetail", Log.ERROR)
            }
        }
    }

}
