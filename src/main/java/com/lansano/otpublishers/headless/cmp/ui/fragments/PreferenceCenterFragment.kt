/*
 * Shows a consent preference center as a dialog: onCreate creates the headless SDK when stored UI
 * data for "OT_PC" exists, and onCreateView inflates the layout, binds every view and reads the
 * stored preference-center JSON. That JSON is read from the CMP shared preferences, scoped to the
 * active profile when multi-profile mode is on, and turned into a PcDataConfig. The config is
 * merged with builder defaults and kept in pcDataObj and pcDataConfig, and applyUiProperties then
 * styles all views, reorders the buttons by priority and attaches a PcListAdapter built from the
 * stored groups. onClick saves or resets consent through the SDK, sends ConsentEvents to
 * eventListener and ends in closeFragment, which forwards to fragmentListener when one is set.
 * Several steps dereference otPublishersSdk with !!, so it must be non-null before onCreateView
 * runs.
 */
package com.lansano.otpublishers.headless.cmp.ui.fragments

import app.consent.ConsentHelper
import app.consent.FragmentUtils

import builders.PcUiBuilder

import dialogs.BaseFragment
import dialogs.OtThemeHelper

import accessibility.AccessibilityFlags

import viewutils.AccessibilityUtils

import prefs.LogUtils

import bundles.BundleUtils

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.OTUtils
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.Event.ConsentEvent
import com.lansano.otpublishers.headless.Internal.Event.EventListener
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.OtStringUtils
import com.lansano.otpublishers.headless.Internal.Preferences.PreferenceStore
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator
import com.lansano.otpublishers.headless.Public.DataModel.OTProxyType
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.FragmentCallback
import com.lansano.otpublishers.headless.UI.Helper.UiHelper
import com.lansano.otpublishers.headless.UI.TVUI.fragments.DialogShowListener
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ImageProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcDataConfig
import com.lansano.otpublishers.headless.UI.adapter.ConsentActionListener
import com.lansano.otpublishers.headless.UI.extensions.LinkAccessibilityDelegate
import com.lansano.otpublishers.headless.UI.fragment.FragmentEventListener
import com.lansano.otpublishers.headless.UI.fragment.OtPcFragment
import com.lansano.otpublishers.headless.UI.fragment.SdkListFragment
import com.lansano.otpublishers.headless.cmp.ui.adapters.PcListAdapter
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCData

import parsers.UiPropertyParser

import db.DebugLogger

import logging.LogHelper

import textviews.TextViewUtils

import layouts.CategoryMapper

import profiles.ProfileUtils

import properties.FontProperty

import textproperties.TextProperty

import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

class PreferenceCenterFragment : BaseFragment(), View.OnClickListener, FragmentCallback,
    ConsentActionListener {
    lateinit var summaryTitleView: TextView
    lateinit var purposeTitleView: TextView
    lateinit var vendorsTitleView: TextView
    lateinit var vendorsSdkTitleView: TextView
    lateinit var vendorsListLinkView: TextView
    lateinit var sdkListLinkView: TextView
    lateinit var summaryDescriptionView: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var acceptAllButton: Button
    lateinit var confirmButton: Button
    lateinit var rejectAllButton: Button
    lateinit var logoImage: ImageView
    lateinit var copyIcon: ImageView
    lateinit var topButtonsLayout: LinearLayout
    lateinit var bottomButtonsLayout: LinearLayout
    lateinit var rootLayout: RelativeLayout
    lateinit var policyLinkView: TextView
    lateinit var closeText: TextView
    lateinit var closeButton: Button
    lateinit var closeButtonIcon: ImageView
    /**
     * Set from the fragment's context at the start of onCreateView; the dsIdDetails parsing later
     * dereferences it with !!, so it must not be read before onCreateView.
     */
    var appContext: Context? = null
    /**
     * Stays 0 until onCreateView asks UiHelper.getThemeMode; it is then passed to every
     * ConsentHelper.selectNonEmpty call and to UiPropertyParser, so all colors parsed in
     * onCreateView depend on it being set first.
     */
    var themeId = 0
    lateinit var dividerOne: View
    lateinit var dividerTwo: View
    lateinit var dividerTop: View
    lateinit var dividerMiddle: View
    lateinit var dividerBottom: View
    lateinit var purposeDivider: View
    lateinit var buttonsDivider: View
    lateinit var vendorsDivider: View
    /**
     * Recreated on every onCreateView, with this fragment registered as its listener and the same
     * SDK instance and OTConfiguration passed to it.
     */
    var sdkListFragment: SdkListFragment? = null
    /**
     * When non-null, closeFragment hands the event to this listener instead of sending its own
     * close ConsentEvent.
     */
    var fragmentListener: FragmentEventListener? = null
    var themeProvider: OtThemeHelper? = null
    /**
     * Assigned only inside the UI-data branch of onCreateView, just before applyUiProperties;
     * reading it before that throws UninitializedPropertyAccessException, and applyUiProperties
     * passes it to the PcListAdapter.
     */
    internal lateinit var pcDataObj: PCData
    /**
     * Holds the raw stored preference-center JSON; it stays an empty object when no UI data exists
     * and is also published to PcListAdapter.PC_RESPONSE when the adapter is created.
     */
    var pcResponseData = JSONObject()
    var pcBuilder: PcUiBuilder? = null
    lateinit var dsIdTitleView: TextView
    lateinit var dsIdTextView: TextView
    lateinit var dsIdDescriptionView: TextView
    lateinit var timestampTextView: TextView
    lateinit var timestampTitleView: TextView

    var otPublishersSdk: OTPublishersHeadlessSDK? = null
    /**
     * Cleared in onDestroyView, so events sent after that point, and any adapter built in a later
     * view, receive null.
     */
    var eventListener: EventListener? = EventListener()
    var otConfiguration: OTConfiguration? = null
    var uiUtils: UiHelper? = null
    var accessibilityFlags: AccessibilityFlags? = null
    /**
     * The merged property set used by applyUiProperties and onClick; applyUiProperties does
     * nothing while it is null.
     */
    var pcDataConfig: PcDataConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initFragment runs before any SDK setup, on every creation of this fragment.
        initFragment()
        // The SDK is only created when UI data for "OT_PC" is stored, and an instance set
        // beforehand is kept rather than replaced.
        if (FragmentUtils.isUiDataAvailable(context, "OT_PC")) {
            val context =
                requireContext()
                    .applicationContext
            if (context != null && otPublishersSdk == null) {
                this.otPublishersSdk = OTPublishersHeadlessSDK(context)
            }
        }
        // Runs whether or not the SDK was created above.
        FragmentUtils.checkFragmentCallback(this, activity, "OT_PC")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        appContext =
            context

        val otPcFragment = OtPcFragment.factory
            .newInstance(this.eventListener, otConfiguration)
        // The !! throws when otPublishersSdk is still null, which is the case when onCreate found
        // no UI data and no caller set it.
        otPcFragment.otPublishersHeadlessSDK = otPublishersSdk!!

        // The SDK list fragment gets the "OT_SDK_LIST" tag as an argument together with this
        // fragment's OTConfiguration.
        val bundle = BundleUtils.bundleOf(Pair("FRAGMENT_TAG", "OT_SDK_LIST"))
        sdkListFragment = SdkListFragment().apply {
            arguments = bundle
            otConfiguration = this@PreferenceCenterFragment.otConfiguration
        }

        sdkListFragment!!.listener = this
        sdkListFragment!!.otPublishersHeadlessSDK = this.otPublishersSdk!!
        uiUtils = UiHelper()

        // Inflates fragment_ot_pc through UiHelper.getOTView; every findViewById below depends on
        // the ids in that layout.
        val root = uiUtils!!.getOTView(requireContext(), inflater, container, R.layout.fragment_ot_pc)

        recyclerView = root.findViewById(R.id.pc_cmp_rv_purposes)
        // The list uses a vertical LinearLayoutManager with a fixed size and nested scrolling
        // turned off, so it does not run its own nested-scroll handling.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.isNestedScrollingEnabled = false

        rootLayout = root.findViewById(R.id.pc_lyt_main)
        bottomButtonsLayout = root.findViewById(R.id.pc_ll_bottom_buttons_container)
        topButtonsLayout = root.findViewById(R.id.pc_ll_contextual_buttons_container)
        summaryTitleView = root.findViewById(R.id.pc_tv_summary_title)
        purposeTitleView = root.findViewById(R.id.pc_tv_purpose_title)
        confirmButton = root.findViewById(R.id.pc_btn_save)
        summaryDescriptionView = root.findViewById(R.id.pc_tv_summary_desc)
        closeButtonIcon = root.findViewById(R.id.pc_iv_close)
        closeText = root.findViewById(R.id.pc_tv_close)
        closeButton = root.findViewById(R.id.pc_btn_close)
        vendorsTitleView = root.findViewById(R.id.pc_tv_vendor_group_title)
        sdkListLinkView = root.findViewById(R.id.tv_cmp_vendors_sdk)
        dividerOne = root.findViewById(R.id.view_divider1)
        dividerTwo = root.findViewById(R.id.view_divider2)
        vendorsListLinkView = root.findViewById(R.id.tv_cmp_vendors)
        rejectAllButton = root.findViewById(R.id.pc_btn_reject_all)
        acceptAllButton = root.findViewById(R.id.pc_btn_accept_all)
        policyLinkView = root.findViewById(R.id.pc_tv_policy_link)
        logoImage = root.findViewById<ImageView>(R.id.pc_iv_logo)
        copyIcon = root.findViewById(R.id.ot_iv_copy_ds_id)
        dividerTop = root.findViewById(R.id.view_top_divider)
        vendorsDivider = root.findViewById(R.id.view_divider3)
        dividerMiddle = root.findViewById(R.id.view_divider4)
        dividerBottom = root.findViewById(R.id.view_divider6)
        purposeDivider = root.findViewById(R.id.view_divider5)
        buttonsDivider = root.findViewById(R.id.view_divider7)

        dsIdTitleView = root.findViewById(R.id.vp_dsfid)
        dsIdTextView = root.findViewById(R.id.vp_tv_dsfid)
        timestampTextView = root.findViewById(R.id.ot_tv_timestamp)
        timestampTitleView = root.findViewById(R.id.ot_tv_timestamp_title)
        dsIdDescriptionView = root.findViewById(R.id.vp_dsfid_desc)
        vendorsSdkTitleView = root.findViewById(R.id.pc_tv_vendor_sdk_title)

        // The bottom container is set up before the priority logic in applyUiProperties may empty
        // it, hide it or reset its styling.
        uiUtils!!.setupButtonContainer(bottomButtonsLayout, requireContext())

        // All clickable views share this fragment as their listener, and onClick tells them apart
        // by view id.
        acceptAllButton.setOnClickListener(this)
        closeButtonIcon.setOnClickListener(this)
        closeText.setOnClickListener(this)
        closeButton.setOnClickListener(this)
        confirmButton.setOnClickListener(this)
        rejectAllButton.setOnClickListener(this)
        policyLinkView.setOnClickListener(this)
        vendorsListLinkView.setOnClickListener(this)
        sdkListLinkView.setOnClickListener(this)
        copyIcon.setOnClickListener(this)

        // Without stored UI data the root is returned with views bound but unstyled, pcDataObj
        // stays uninitialized and applyUiProperties is never called.
        if (FragmentUtils.isUiDataAvailable(appContext, "OT_PC")) {
            FragmentUtils.setupView("OTCMPPC", appContext, root)
            themeId =
                UiHelper.getThemeMode(requireContext(), otConfiguration)
            // Fetch Response data from shared preferences to render UI
            val prefContext = requireContext()
            // This is the CMP preferences file; when the OT_ENABLE_MULTI_PROFILE flag in the
            // default user preferences is true, reads go through a PreferenceStore for the ID in
            // OT_ACTIVE_PROFILE_ID, and otherwise straight to this file.
            val cmpPreferences = prefContext.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE
            )
            val defaultPreferences = OTUtils.getDefaultUserPreferences(prefContext)
            val profilePreferences: SharedPreferences? =
                if (LogUtils.getBoolean(false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                    PreferenceStore(
                        prefContext, cmpPreferences,
                        cmpPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    )
                } else {
                    null
                }
            val pcDataString = (profilePreferences ?: cmpPreferences).getString("OT_CMP_PC_DATA", "")
            // A missing key yields "", and JSONObject("") throws JSONException, so this block
            // needs OT_CMP_PC_DATA to hold a JSON object.
            pcResponseData = JSONObject(pcDataString!!)

            // Initialize pcBuilder
            pcBuilder = PcUiBuilder(requireContext(), 10, 0.toByte())
            val pcComponent = pcBuilder!!.component

            // Defaults are taken before parsing so the merge at the end can fill in whatever the
            // stored JSON leaves out.
            val defaultUIProperty = pcComponent.defaultPcUiProperty()
            val propertyParser = UiPropertyParser(appContext, themeId)

            val uiProperty = PcDataConfig()
            // Stays an empty object when "general" is absent, so the opt calls that build PCData
            // below then return false or "".
            var generalObject = JSONObject()

            // An empty stored object skips all parsing; otherwise "pcUIData" is required, and
            // getJSONObject throws if it is missing.
            if (pcResponseData.length() > 0) {
                val pcUIDataObject = pcResponseData.getJSONObject("pcUIData")

                if (pcUIDataObject.has("general")) {
                    generalObject = pcUIDataObject.getJSONObject("general")
                    if (generalObject.has("backButton")) {
                        val backButtonObject = generalObject.getJSONObject("backButton")
                        propertyParser.parseBackButton(backButtonObject)
                    }
                    // Each color passes themeId along with the plain and the Dark-suffixed key to
                    // ConsentHelper.selectNonEmpty; optString returns "" for a key that is absent.
                    uiProperty.backgroundColor = ConsentHelper.selectNonEmpty(themeId, generalObject.optString("backgroundColor"),
                        generalObject.optString("backgroundColorDark"))
                    uiProperty.toggleActiveColor = ConsentHelper.selectNonEmpty(themeId, generalObject.optString("toggleActiveColor"),
                        generalObject.optString("toggleActiveColorDark"))
                    uiProperty.toggleInactiveColor = ConsentHelper.selectNonEmpty(themeId, generalObject.optString("toggleInactiveColor"),
                        generalObject.optString("toggleInactiveColorDark"))
                    // The line break is enabled (as the string "true") only when lineBreakColor is
                    // present and non-empty; otherwise showLineBreak and lineBreakColor keep their
                    // PcDataConfig defaults.
                    if (generalObject.has("lineBreakColor")) {
                        val lineBreakColor = generalObject.optString("lineBreakColor")
                        if (!lineBreakColor.isNullOrEmpty()) {
                            uiProperty.showLineBreak = "true"
                            uiProperty.lineBreakColor = ConsentHelper.selectNonEmpty(themeId, generalObject.optString("lineBreakColor"),
                                generalObject.optString("lineBreakColorDark"))
                        }
                    }
                    uiProperty.consentText = generalObject.optString("consentText")
                    // Stored as the string "true" or "false", with false when the key is absent.
                    uiProperty.sdkLevelOptOutShow = generalObject.optBoolean("sdkLevelOptOutShow").toString()
                    uiProperty.useRtl = generalObject.optBoolean("useRTL")
                    uiProperty.regionAriaLabel = generalObject.optString("regionAriaLabel")

                    var sdkListManageButtonLabel = ""
                    if (generalObject.has("sdkListManageServicesLabel")) sdkListManageButtonLabel =
                        generalObject.optString("sdkListManageServicesLabel")

                    // The && stops before getBoolean when the label is empty; with a non-empty
                    // label, a missing "sdkListShow" key makes getBoolean throw JSONException.
                    val isManageServicesButtonVisible = !sdkListManageButtonLabel.isNullOrEmpty() && generalObject.getBoolean("sdkListShow")

                    // purposeTree, its styling and styling.headerTitle are required whenever
                    // "general" exists; getJSONObject throws if any of them is missing.
                    val purposeTreeObject = pcUIDataObject.getJSONObject("purposeTree")

                    val stylingObject = purposeTreeObject.getJSONObject("styling")
                    val headerTitleObject = stylingObject.getJSONObject("headerTitle")

                    // The manage-services title is only filled when both the label and sdkListShow
                    // allow it; otherwise vendorSdkTitleTextProperty keeps its default.
                    if (isManageServicesButtonVisible) {
                        val manageServiceText = TextProperty()
                        //sdk list button label
                        manageServiceText.text = generalObject.optString("sdkListManageServicesLabel")
                        propertyParser.fillTextProperty(manageServiceText, headerTitleObject)
                        // button visibility
                        manageServiceText.show = "true"

                        uiProperty.vendorSdkTitleTextProperty = manageServiceText
                    }

                    val headerObj = TextProperty()
                    //Purpose Listing Header
                    propertyParser.fillTextProperty(headerObj, headerTitleObject)
                    // The style is filled first and the text is set afterwards from
                    // headerTitle.text; getString throws if that key is missing.
                    headerObj.text = headerTitleObject.getString("text")
                    uiProperty.purposeTitleTextProperty = headerObj

                    // Both titles only take the header styling here; their text comes from
                    // dsIdDetails further down.
                    uiProperty.dsIdTitleTextProperty = propertyParser.parseTextProperty(headerTitleObject)
                    uiProperty.timeStampTitleTextProperty = propertyParser.parseTextProperty(headerTitleObject)

                    // SDK/ Vendor exception list header
                    val headerObjVendor = TextProperty()
                    // The vendor-list link is hidden (GONE) when vendorsListLabel is missing or
                    // empty, and otherwise takes the header styling with the label as its text.
                    if (generalObject.has("vendorsListLabel") && !generalObject.optString("vendorsListLabel").isNullOrEmpty()) {
                        propertyParser.fillTextProperty(headerObjVendor, headerTitleObject)
                        headerObjVendor.text = generalObject.optString("vendorsListLabel")
                    } else {
                        headerObjVendor.visibility = View.GONE
                    }

                    uiProperty.vendorListLinkProperty.linkTextProperty = headerObjVendor

                    val headerObjSDK = TextProperty()
                    // The SDK-list link is shown only when sdkListShow is true; a missing key
                    // counts as false.
                    if (generalObject.has("sdkListShow") && generalObject.optBoolean("sdkListShow")) {
                        propertyParser.fillTextProperty(headerObjSDK, headerTitleObject)
                        headerObjSDK.text = generalObject.optString("sdkListLabel")
                    } else headerObjSDK.visibility = View.GONE

                    uiProperty.sdkListLinkProperty.linkTextProperty = headerObjSDK

                    // Show OT Logo
                    uiProperty.showOTLogo = generalObject.optBoolean("showOTLogo")

                    // alwaysActiveTextProperty is parsed from the whole styling object and keeps
                    // its default when the label is absent.
                    if (stylingObject.has("alwaysActiveLabel")) {
                        uiProperty.alwaysActiveTextProperty = propertyParser.parseAlwaysActiveLabel(
                            stylingObject
                        )
                    }

                    if (stylingObject.has("itemTitle")) {
                        val itemTitle = stylingObject.getJSONObject("itemTitle")

                        uiProperty.itemTitleTextProperty = propertyParser.parseTextProperty(itemTitle)
                        // The link color comes from the item title's text color, and the !! throws
                        // if the parsed property has none.
                        uiProperty.linkTextColor = uiProperty.itemTitleTextProperty.textColor!!

                        val headerObjItemVendor = TextProperty()
                        if (generalObject.has("vendorsListLabel") && !generalObject.optString("vendorsListLabel")
                                .isNullOrEmpty()
                        ) {
                            propertyParser.fillTextProperty(headerObjItemVendor, itemTitle)
                            headerObjItemVendor.text = generalObject.optString("vendorsListLabel")
                        } else {
                            headerObjItemVendor.visibility = View.GONE
                        }

                        // When styling has itemTitle, these item-styled link properties replace
                        // the header-styled ones assigned above; the visibility rules stay the
                        // same.
                        uiProperty.vendorListLinkProperty.linkTextProperty = headerObjItemVendor

                        val headerObjItemSDK = TextProperty()
                        if (generalObject.has("sdkListShow") && generalObject.optBoolean("sdkListShow")) {
                            propertyParser.fillTextProperty(headerObjItemSDK, itemTitle)
                            headerObjItemSDK.text = generalObject.optString("sdkListLabel")
                        } else headerObjItemSDK.visibility = View.GONE

                        uiProperty.sdkListLinkProperty.linkTextProperty = headerObjItemSDK
                    }

                    // The summary description also feeds dsIdDescriptionTextProperty, and its text
                    // is overwritten by dsIdDetails.descriptionText when those details exist.
                    if (pcUIDataObject.has("summary")) {
                        val summary = pcUIDataObject.getJSONObject("summary")
                        uiProperty.summaryTitleTextProperty = propertyParser.parseText(
                            "title",
                            summary
                        )
                        uiProperty.summaryTitleDescriptionTextProperty = propertyParser.parseText(
                            "description",
                            summary
                        )
                        uiProperty.dsIdDescriptionTextProperty = propertyParser.parseText(
                            "description",
                            summary
                        )
                    }

                    val hasDsIdDetails = pcUIDataObject.has("dsIdDetails")
                    val copyIconProperty = uiProperty.copyButtonProperty
                    // With dsIdDetails the ds-id, timestamp and not-yet-consented texts take the
                    // item-title styling; without them, every ds-id related property and the copy
                    // icon are marked GONE.
                    if (hasDsIdDetails) {
                        uiProperty.showDsIdDetails = "true"
                        val dsIdDetails = pcUIDataObject.getJSONObject("dsIdDetails")
                        val itemTitleProperty = uiProperty.itemTitleTextProperty
                        uiProperty.dsIdTextProperty = itemTitleProperty
                        uiProperty.timeStampTextProperty = itemTitleProperty
                        uiProperty.notYetConsentedTextProperty = itemTitleProperty
                        uiProperty.dsIdTitleTextProperty.text = dsIdDetails.optString("titleText")
                        uiProperty.timeStampTitleTextProperty.text = dsIdDetails.optString("timestampTitleText")
                        uiProperty.showDividerBar = dsIdDetails.optBoolean("showDividerBar")
                        uiProperty.notYetConsentedTextProperty.text = dsIdDetails.optString("notYetConsentedText")
                        uiProperty.dsIdDescriptionTextProperty.text = dsIdDetails.optString("descriptionText")
                        copyIconProperty.voiceOverText = dsIdDetails.optString("copyButtonVoiceOverLabel")
                        val sharedPrefs = appContext!!.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE
                        )
                        val profilePrefs: SharedPreferences? = if (LogUtils.getBoolean(
                                false,
                                appContext!!.getSharedPreferences(
                                    "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE
                                ),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            PreferenceStore(appContext, sharedPrefs, sharedPrefs.getString("OT_ACTIVE_PROFILE_ID", ""))
                        } else {
                            null
                        }
                        // The last-consent value is stored as a string, defaulting to "0"; an
                        // empty value counts as 0, and a non-numeric one makes toLong throw
                        // NumberFormatException.
                        val lastConsentTime = (profilePrefs ?: sharedPrefs).getString("OTT_LAST_GIVEN_CONSENT", "0")
                        val lastConsentTimeStamp =
                            if (OtStringUtils.isEmpty(lastConsentTime)) 0L else (lastConsentTime!!.toLong())
                        val finalStamp: String?
                        if (lastConsentTimeStamp != 0L) {
                            val prefs = appContext!!.getSharedPreferences(
                                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE
                            )
                            val profileTimePrefs: SharedPreferences? = if (LogUtils.getBoolean(
                                    false,
                                    appContext!!.getSharedPreferences(
                                        "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE
                                    ),
                                    "OT_ENABLE_MULTI_PROFILE"
                                )
                            ) {
                                PreferenceStore(appContext, prefs, prefs.getString("OT_ACTIVE_PROFILE_ID", ""))
                            } else {
                                null
                            }
                            // This second lookup reads the same key from the same preferences as
                            // the one above, so timeStamp ends up with the value just checked.
                            val lastConsent = (profileTimePrefs ?: prefs).getString("OTT_LAST_GIVEN_CONSENT", "0")
                            val timeStamp =
                                if (!OtStringUtils.isEmpty(lastConsent))
                                    lastConsent!!.toLong()
                                else
                                    0L

                            val time = TimeZone.getDefault()
                            val dateFormat = SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss",
                                Locale.getDefault(Locale.Category.FORMAT)
                            )
                            dateFormat.timeZone = time
                            val date = Date()
                            date.time = timeStamp
                            finalStamp = dateFormat.format(date)
                        } else {
                            finalStamp = dsIdDetails.optString("notYetConsentedText")
                        }
                        // The result goes into timeStampTextProperty, which applyUiProperties
                        // always applies to timestampTextView.
                        uiProperty.timeStampTextProperty.text = finalStamp
                    } else {
                        uiProperty.dsIdTextProperty.visibility = View.GONE
                        uiProperty.timeStampTextProperty.visibility = View.GONE
                        uiProperty.notYetConsentedTextProperty.visibility = View.GONE
                        uiProperty.dsIdTitleTextProperty.visibility = View.GONE
                        uiProperty.timeStampTitleTextProperty.visibility = View.GONE
                        uiProperty.notYetConsentedTextProperty.visibility = View.GONE
                        uiProperty.dsIdDescriptionTextProperty.visibility = View.GONE
                        copyIconProperty.visibility = View.GONE
                    }
                }

                // LogoProperty Object
                val logoProperty = FontProperty(2)
                if (pcUIDataObject.has("logo")) {
                    logoProperty.show = "true"
                    logoProperty.visibility = View.VISIBLE

                    val logoObject = pcUIDataObject.getJSONObject("logo")

                    logoProperty.value = logoObject.optString("url", "")
                    logoProperty.contentDescription = logoObject.optString("logoVoiceOverText", "")
                } else {
                    logoProperty.visibility = View.GONE
                }

                uiProperty.logoProperty = logoProperty

                // Without "buttons", the three action buttons and the close button keep the
                // PcDataConfig defaults, which the merge step may complete.
                if (pcUIDataObject.has("buttons")) {
                    val buttonObject = pcUIDataObject.getJSONObject("buttons")
                    uiProperty.acceptAllButtonProperty = propertyParser.parseButton(
                        "acceptAll",
                        buttonObject
                    )
                    uiProperty.rejectAllButtonProperty = propertyParser.parseButton(
                        "rejectAll",
                        buttonObject
                    )
                    uiProperty.confirmMyChoiceProperty = propertyParser.parseButton(
                        "savePreferencesButton",
                        buttonObject
                    )

                    val buttonProperty = CloseButtonProperty()

                    if (buttonObject.has("closeButton")) {
                        val closeButtonObject = buttonObject.getJSONObject("closeButton")
                        val showCloseText = closeButtonObject.optBoolean("showText")
                        val showAsLink = closeButtonObject.optBoolean("showAsLink")

                        // With showText false, the close control is an icon tinted by
                        // imgcolor/imgcolorDark and the text button is hidden.
                        if (!showCloseText) {
                            // Close image button
                            val closeImageProperty = ImageProperty(0)
                            closeImageProperty.visibility = View.VISIBLE
                            buttonProperty.buttonProperty.visibility = View.GONE
                            closeImageProperty.color = ConsentHelper.selectNonEmpty(themeId, closeButtonObject.optString("imgcolor"),
                                closeButtonObject.optString("imgcolorDark")
                            )

                            closeImageProperty.voiceOverText = closeButtonObject.optString("closeBtnVoiceOverText")
                            buttonProperty.imageProperty = closeImageProperty
                        } else {
                            // Close button

                            val closeButtonProperty = ButtonProperty()
                            // In the text case, getString throws if text, textColor or
                            // textColorDark is missing, and in the filled-button case also if
                            // color or colorDark is missing.
                            closeButtonProperty.text = closeButtonObject.getString("text")
                            closeButtonProperty.textColor = ConsentHelper.selectNonEmpty(themeId, closeButtonObject.getString("textColor"),
                                closeButtonObject.getString("textColorDark")
                            )
                            closeButtonProperty.fontProperty.value =
                                closeButtonObject.optString("fontSize")

                            // In link mode the button property is hidden and showAsLink is set;
                            // applyUiProperties then draws the close control through closeText
                            // using this button's text and color.
                            if (showAsLink) {
                                buttonProperty.showAsLink = true
                                closeButtonProperty.visibility = View.GONE
                            } else {
                                closeButtonProperty.backgroundColor = ConsentHelper.selectNonEmpty(themeId, closeButtonObject.getString("color"),
                                    closeButtonObject.getString("colorDark")
                                )
                                closeButtonProperty.borderRadius = closeButtonObject.optString("borderRadius")
                            }

                            buttonProperty.buttonProperty = closeButtonProperty
                            buttonProperty.imageProperty.visibility = View.GONE
                        }
                    } else {
                        // Close Button not shown
                        buttonProperty.visibility = View.GONE
                        buttonProperty.buttonProperty.visibility = View.GONE
                        buttonProperty.imageProperty.visibility = View.GONE
                    }

                    uiProperty.closeButtonProperty = buttonProperty
                }

                if (pcUIDataObject.has("links")) {
                    val linksObject = pcUIDataObject.getJSONObject("links")
                    uiProperty.policyLinkProperty = propertyParser.parseLinks(linksObject)
                }
            }

            // PC Layout Object
            val pcLayoutObject = pcResponseData.optJSONObject("appConfig")

            val pcData = PCData(
                generalObject.optBoolean("useRTL"),
                pcLayoutObject!!.optString("templateType", "").equals("IAB2V2", ignoreCase = true),
                generalObject.optString("consentText"),
                generalObject.optString("legitInterestText"),
                generalObject.optString("illustrationsTitleText"),
                generalObject.optString("allowAllConsentText"),
                generalObject.optBoolean("sdkLevelOptOutShow"),
                generalObject.optString("sdkListLabel"),
                generalObject.optBoolean("buttonBorderShow"),
                generalObject.optBoolean("showOTLogo"),
                uiProperty
            )

            val propertyMerger = pcBuilder!!.propertyMerger
            // The parsed properties are merged with the defaults and the builder's accessibility
            // flags, and the result replaces the pcUIProperty that PCData was built with.
            val updatedUIProperty = propertyMerger
                .mergeUiProperty(defaultUIProperty, uiProperty, pcComponent.accessibilityFlags())

            pcData.pcUIProperty = updatedUIProperty

            // Both fields must be set before applyUiProperties runs, since it reads pcDataConfig
            // for styling and pcDataObj for the adapter.
            this.pcDataObj = pcData
            pcDataConfig = this.pcDataObj.pcUIProperty
            accessibilityFlags = pcBuilder!!.component.accessibilityFlags()
            applyUiProperties()
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Events sent after the view is destroyed reach UiHelper.sendEvent with a null listener.
        eventListener = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The show listener gets this fragment and the fixed argument 22.
        dialog.setOnShowListener(
            DialogShowListener(
                this,
                22
            )
        )
        return dialog
    }

    override fun onFragmentEvent(event: Int) {
        // Event 1 closes without a close event of its own, so a set fragmentListener receives it
        // and otherwise nothing is sent; events other than 1 and 3 are ignored.
        if (event == 1) closeFragment(event, false)
        if (event == 3) {
            val otPcFragment = OtPcFragment.factory
                .newInstance(this.eventListener, otConfiguration)
            otPcFragment.otPublishersHeadlessSDK = otPublishersSdk!!
        }
    }

    /**
     * Rereads the stored groups for the active profile (when ProfileUtils reports multi-profile)
     * using the adapter's own context and pushes them into the existing adapter; with no adapter
     * attached, nothing happens.
     */
    override fun refreshGroups() {
        if (recyclerView.adapter != null) {
            // The cast throws ClassCastException if another adapter type is attached, and the
            // context !! throws if the adapter has none.
            val pcListAdapter = recyclerView.adapter as PcListAdapter
            val adapterContext = pcListAdapter.context!!
            val cmpPreferences = adapterContext.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE
            )
            val profilePreferences: SharedPreferences? = if (ProfileUtils.isMultiProfileEnabled(adapterContext)) {
                PreferenceStore(adapterContext, cmpPreferences, cmpPreferences.getString("OT_ACTIVE_PROFILE_ID", ""))
            } else {
                null
            }
            val groupPreferences = profilePreferences ?: cmpPreferences
            val consentStatusMap = groupPreferences.getString("OT_CMP_CONSENT_STATUS_MAP", null)
            val liStatusMap = groupPreferences.getString("OT_CMP_LI_STATUS_MAP", null)
            if (!consentStatusMap.isNullOrEmpty()) JSONObject(consentStatusMap)
            if (!liStatusMap.isNullOrEmpty()) JSONObject(liStatusMap)
            var groups = JSONArray()
            val groupsString = groupPreferences.getString("OT_CMP_PC_GROUPS", "")
            // A missing or empty OT_CMP_PC_GROUPS gives an empty array, so updateItems receives 0.
            if (!groupsString.isNullOrEmpty()) groups = JSONArray(groupsString)
            pcListAdapter.groups = groups
            pcListAdapter.updateItems(groups.length())
        }
    }

    /**
     * Dismisses first and then reports. With a fragmentListener the event code goes to it and
     * sendCloseEvent is ignored; without one, a close ConsentEvent is sent only when
     * sendCloseEvent is true. The close controls call (2, true), so a close event goes out when no
     * listener is set; the consent buttons call (1, false) because they already sent their own
     * event.
     */
    fun closeFragment(fragmentEvent: Int, sendCloseEvent: Boolean) {
        dismiss()
        if (null != fragmentListener) {
            this.fragmentListener!!.onFragmentEvent(fragmentEvent)
        } else if (sendCloseEvent) {
            val eventModel = ConsentEvent(17, 0)
            eventModel.source = "Preference Center - Close"
            uiUtils!!.sendEvent(
                eventModel, this.eventListener
            )
        }
    }

    /**
     * Text and visibility are always applied, while text color and size only when present.
     * Color.parseColor throws IllegalArgumentException for a malformed color, and a non-numeric
     * font size throws NumberFormatException.
     */
    fun applyButtonStyle(
        button: Button,
        buttonProperty: ButtonProperty
    ) {
        button.text = buttonProperty.text
        button.visibility = buttonProperty.visibility
        if (!buttonProperty.textColor.isNullOrEmpty()) button.setTextColor(Color.parseColor(buttonProperty.textColor))
        if (!OtStringUtils.isEmpty(buttonProperty.fontProperty.value)) button.textSize =
            buttonProperty.fontProperty.value?.toFloat() ?: 16f
        uiUtils!!.applyFont(
            button, buttonProperty.fontProperty, this.otConfiguration
        )
        // The background and border come from the same property through
        // UiHelper.applyButtonBackground.
        UiHelper.applyButtonBackground(requireContext(), button, buttonProperty, buttonProperty.backgroundColor, buttonProperty.borderColor)
    }

    /**
     * Only the visibility is applied to a hidden view; text, color, alignment, size and font are
     * set only when the property is VISIBLE, so a hidden view keeps whatever it showed before.
     */
    fun applyTextStyle(textView: TextView, textProperty: TextProperty) {
        textView.visibility = textProperty.visibility
        if (textProperty.visibility == View.VISIBLE) {
            uiUtils!!.setText(
                requireContext(), textView, textProperty.text
            )
            if (!textProperty.textColor.isNullOrEmpty()) {
                textView.setTextColor(Color.parseColor(textProperty.textColor))
            }
            UiHelper.setTextAlignment(
                textView, textProperty.textAlignment
            )
            // The !! throws if a visible property has no font property; the size is applied only
            // when its value is non-empty.
            val fontProp = textProperty.fontProperty!!
            if (!OtStringUtils.isEmpty(fontProp.value)) textView.textSize =
                fontProp.value?.toFloat() ?: 12f
            uiUtils!!.applyFont(
                textView, fontProp, this.otConfiguration
            )
        }
    }

    /**
     * Picks the property by comparing the given view with each bound ds-id or timestamp view, and
     * views that match none get no text styling. The copy icon's content description is reset on
     * every call.
     */
    fun applyDsTextStyle(pcUIProperty: PcDataConfig, textView: TextView) {
        if (textView == dsIdTitleView) applyTextStyle(
            textView,
            pcUIProperty.dsIdTitleTextProperty
        )
        else if (textView == dsIdDescriptionView) applyTextStyle(
            textView,
            pcUIProperty.dsIdDescriptionTextProperty
        )
        else if (textView == dsIdTextView) {
            applyTextStyle(
                textView,
                pcUIProperty.dsIdTextProperty
            )
            // After styling, the ds-id text is replaced with the SDK's current active profile, so
            // the text from dsIdTextProperty is never what shows here.
            dsIdTextView.text = otPublishersSdk!!.getCurrentActiveProfile()
        } else if (textView == timestampTitleView) {
            applyTextStyle(textView, pcUIProperty.timeStampTitleTextProperty)
        } else if (textView == timestampTextView) {
            applyTextStyle(textView, pcUIProperty.timeStampTextProperty)
        }
        copyIcon.contentDescription = pcUIProperty.copyButtonProperty.accessibilityLabel()
    }

    /**
     * Styles every view from pcDataConfig in a fixed order: backgrounds and texts, the logo, the
     * action buttons and their order, the close control, the group list adapter, dividers, then
     * the ds-id and timestamp views.
     */
    fun applyUiProperties() {
        if (pcDataConfig != null) {
            val pcUIProperty = pcDataConfig!!
            val bgColor = pcUIProperty.backgroundColor
            // parseColor throws IllegalArgumentException when the merged background color is null,
            // empty or malformed.
            rootLayout.setBackgroundColor(Color.parseColor(bgColor))
            recyclerView.setBackgroundColor(Color.parseColor(bgColor))
            bottomButtonsLayout.setBackgroundColor(Color.parseColor(bgColor))
            OTLogger.log("OT_Automation", Log.DEBUG, "BG color PC: $bgColor")

            // Apply text style for summary header
            applyTextStyle(summaryTitleView, pcUIProperty.summaryTitleTextProperty)
            AccessibilityUtils.setHeading(
                summaryTitleView, true
            )
            // Apply text style for summary description
            applyTextStyle(summaryDescriptionView, pcUIProperty.summaryTitleDescriptionTextProperty)
            // Apply text style for policy link
            applyTextStyle(policyLinkView, pcUIProperty.policyLinkProperty.linkTextProperty)
            // The policy link gets an accessibility delegate built from the link's accessibility
            // text and the fixed argument 1.
            AccessibilityUtils.setDelegate(
                policyLinkView, LinkAccessibilityDelegate(
                    pcUIProperty.policyLinkProperty.accessibilityText(), 1
                )
            )
            // Links are underlined unless the builder supplied accessibility flags with
            // underlineLinks turned off.
            if (accessibilityFlags == null || accessibilityFlags!!.underlineLinks) {
                policyLinkView.paintFlags =
                    policyLinkView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
            // apply colors for sdk_vendor header
            applyTextStyle(vendorsTitleView, pcUIProperty.vendorSdkTitleTextProperty)
            AccessibilityUtils.setHeading(
                vendorsTitleView, true
            )
            // apply colors for vendor list link
            applyTextStyle(vendorsListLinkView, pcUIProperty.vendorListLinkProperty.linkTextProperty)
            // apply colors for sdk list link
            applyTextStyle(sdkListLinkView, pcUIProperty.sdkListLinkProperty.linkTextProperty)
            applyTextStyle(purposeTitleView, pcUIProperty.purposeTitleTextProperty)
            // The purpose divider copies the purpose title's visibility, so hiding the title also
            // hides its divider.
            purposeDivider.visibility = pcUIProperty.purposeTitleTextProperty.visibility
            AccessibilityUtils.setHeading(
                purposeTitleView, true
            )
            val linkColor = pcUIProperty.linkTextColor
            // The same link color tints both list links and the copy icon; with no color the views
            // keep their layout colors.
            if (!OtStringUtils.isEmpty(linkColor)) {
                TextViewUtils.setLinkColor(vendorsListLinkView, linkColor!!)
                TextViewUtils.setLinkColor(sdkListLinkView, linkColor)
                copyIcon.drawable.setTint(Color.parseColor(linkColor))
            }
            // logo
            val logoProperty = pcDataConfig?.logoProperty
            // The !! throws if the merged config has no logo property, and a null content
            // description is shown as "".
            logoImage.visibility = logoProperty!!.visibility
            logoImage.contentDescription = pcDataConfig?.logoProperty?.let { it.contentDescription ?: "" }

            if (logoProperty.visibility == View.VISIBLE) {
                // With a 1080 x 2340 screen, height is 1170 and logoWidth is 120, and the params
                // are built as (1170, 120), that is width 1170 px and height 120 px, with the
                // header margin on top.
                val width = UiHelper.getScreenDimension(true, requireActivity())
                val height = UiHelper.getScreenDimension(false, requireActivity()) / 2
                val logoWidth = width / 9
                val margin = resources.getDimensionPixelSize(R.dimen.ot_pc_header_margin)

                val layoutParams = RelativeLayout.LayoutParams(height, logoWidth)
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                layoutParams.setMargins(0, margin, 0, 0)
                logoImage.layoutParams = layoutParams

                // In RTL the centered params are replaced by params aligned to the parent start,
                // with an end margin and without CENTER_HORIZONTAL.
                if (CategoryMapper.isRtl(requireContext())) {
                    val params = RelativeLayout.LayoutParams(height, logoWidth)
                    params.addRule(RelativeLayout.ALIGN_PARENT_START)
                    params.setMargins(0, margin, resources.getDimensionPixelSize(R.dimen.ot_pc_logo_margin_end), 0)
                    logoImage.layoutParams = params
                }

                val context = requireContext()
                val prefs = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE
                )
                val defaultPreferences = OTUtils.getDefaultUserPreferences(context)
                val profilePrefs: SharedPreferences? =
                    if (LogUtils.getBoolean(false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                        PreferenceStore(context, prefs, prefs.getString("OT_ACTIVE_PROFILE_ID", ""))
                    } else {
                        null
                    }
                // Message logged when the logo comes from the configuration instead of the URL
                var message: String? = null
                // The logo source is chosen from stored flags. With OTT_LOAD_OFFLINE_DATA true,
                // only a pcLogo from OTConfiguration is used, and without one nothing is loaded.
                // Otherwise, when OTT_OFFLINE_DATA_SET_FLAG is set and there is no network, the
                // URL is skipped and pcLogo is used if present. In every other case the logo loads
                // from its URL.
                if (!(profilePrefs ?: prefs).getBoolean("OTT_LOAD_OFFLINE_DATA", false)) {
                    val offlineContext = requireContext()
                    val preferences = offlineContext.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE
                    )
                    val profilePreferences: SharedPreferences? =
                        if (LogUtils.getBoolean(false, OTUtils.getDefaultUserPreferences(offlineContext), "OT_ENABLE_MULTI_PROFILE")) {
                            PreferenceStore(offlineContext, preferences, preferences.getString("OT_ACTIVE_PROFILE_ID", ""))
                        } else {
                            null
                        }
                    var loadFromUrl = true
                    // Connectivity is checked only when the offline-data-set flag is true, and
                    // connected or connecting both count as online.
                    if ((profilePreferences ?: preferences).getBoolean("OTT_OFFLINE_DATA_SET_FLAG", false)) {
                        val connectivityManager = requireContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE
                        ) as ConnectivityManager

                        val activeNetwork = connectivityManager.activeNetworkInfo
                        val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
                        LogHelper.log(Log.INFO, "isConnected = ", "NWUtils", isConnected)
                        if (!isConnected) {
                            loadFromUrl = false
                            if (otConfiguration?.pcLogo != null) {
                                message = "Loading offline set logo for PC."
                            }
                        }
                    }

                    if (loadFromUrl) {
                        val originalLogoUrl = logoProperty.urlString()
                        var logoUrl: String? = null
                        // For an empty or malformed URL the URL constructor throws
                        // MalformedURLException, which is logged; logoUrl then stays null and
                        // loadImage receives the original string as well.
                        try {
                            val logoURL =
                                OTProxyType.PCLogo(URL(originalLogoUrl))
                            logoUrl =
                                OTCustomConfigurator.getProxyDomainURLString(logoURL)
                        } catch (malformedURLException: MalformedURLException) {
                            OTLogger.log(
                                "OTCMPPC",
                                Log.ERROR,
                                "Error while fetching PC Logo using proxy" + malformedURLException.message
                            )
                        }
                        // The placeholder drawable is passed first, along with the proxied URL and
                        // the original URL.
                        OTUtils.loadImage(
                            R.drawable.ot_ic_image_placeholder,
                            logoImage,
                            logoUrl,
                            originalLogoUrl,
                            "Preference Center"
                        )
                    }
                } else if (otConfiguration?.pcLogo != null) {
                    message = "Loading offline logo for PC."
                }

                // message is set only when an offline pcLogo exists, so the !! cannot fail here
                // and the configured drawable replaces whatever the image view holds.
                if (message != null) {
                    OTLogger.log("OTCMPPC", Log.DEBUG, message)
                    logoImage.setImageDrawable(otConfiguration!!.pcLogo)
                }
            }

            // apply colors for accept all
            val buttonProperty = pcUIProperty.acceptAllButtonProperty
            applyButtonStyle(acceptAllButton, buttonProperty)

            // apply colors for reject all
            val rejectButtonProperty = pcUIProperty.rejectAllButtonProperty
            applyButtonStyle(rejectAllButton, rejectButtonProperty)

            // apply colors for confirm
            val confirmButtonProperty = pcUIProperty.confirmMyChoiceProperty
            applyButtonStyle(confirmButton, confirmButtonProperty)

            val allowAllPriority = buttonProperty.priority
            val rejectAllPriority = rejectButtonProperty.priority
            val savePriority = confirmButtonProperty.priority
            // Reordering happens only when at least one priority is non-zero; when all three are
            // 0, the layout's own button order stays.
            if (allowAllPriority != 0 || rejectAllPriority != 0 || savePriority != 0) {
                try {
                    OTLogger.log(
                        "OTCMPPC", Log.DEBUG, "Reordering PC buttons as per admin configuration"
                    )
                    // The buttons are sorted by ascending priority; equal priorities keep the
                    // order accept, reject, save. Example: accept=2, reject=1, save=12 gives top:
                    // reject, accept; bottom: save.
                    val sortedButtons: List<Pair<Int, View>> = listOf(
                        allowAllPriority to acceptAllButton,
                        rejectAllPriority to rejectAllButton,
                        savePriority to confirmButton
                    ).sortedBy { it.first }

                    // empty views before adding
                    topButtonsLayout.removeAllViews()
                    bottomButtonsLayout.removeAllViews()
                    // add views again
                    for ((priority, button) in sortedButtons) {
                        // A priority below 10 goes to the top container and 10 or more to the
                        // bottom one; sortedBy is stable, so ties keep the accept, reject, save
                        // order.
                        val buttonLayout = if (priority < 10) {
                            // Button should appear at top
                            topButtonsLayout
                        } else {
                            // Button should appear at bottom
                            bottomButtonsLayout
                        }
                        buttonLayout.addView(button)
                    }
                    // Hide the bottom container when every priority is below 10
                    if (allowAllPriority < 10 && rejectAllPriority < 10 && savePriority < 10) {
                        // Hide and reset styling of the button container
                        bottomButtonsLayout.visibility = View.INVISIBLE
                        bottomButtonsLayout.elevation = 0f
                        bottomButtonsLayout.setBackgroundColor(Color.TRANSPARENT)
                        bottomButtonsLayout.setPaddingRelative(0, 0, 0, 0)
                    }
                } catch (e: Exception) {
                    OTLogger.log(
                        "OTCMPPC",
                        Log.ERROR,
                        "Reordering PC buttons failed, falling back to default:$e"
                    )
                    // empty views before adding
                    topButtonsLayout.removeAllViews()
                    bottomButtonsLayout.removeAllViews()
                    // add views again with default order like - accept all, reject all, save preference
                    topButtonsLayout.addView(acceptAllButton)
                    topButtonsLayout.addView(rejectAllButton)
                    bottomButtonsLayout.addView(confirmButton)
                    bottomButtonsLayout.visibility = View.VISIBLE
                }
            } else {
                OTLogger.log(
                    "OTCMPPC",
                    Log.DEBUG,
                    "Reordering PC buttons not required"
                )
            }

            // apply colors for close texts
            val closeButtonProperty = pcUIProperty.closeButtonProperty
            // The icon's visibility follows the image property and the close button's follows the
            // button property, and only one of the three branches below runs.
            closeButtonIcon.visibility = closeButtonProperty.imageProperty.visibility
            closeButtonIcon.contentDescription = closeButtonProperty.imageProperty.accessibilityLabel()
            // apply colors for close button
            closeButton.visibility = closeButtonProperty.buttonProperty.visibility
            if (closeButtonProperty.imageProperty.visibility == View.VISIBLE) {
                // The icon tint is parsed from the image color, so a null or malformed color
                // throws IllegalArgumentException.
                closeButtonIcon.drawable.setTint(
                    Color.parseColor(
                        closeButtonProperty.imageProperty.color
                    )
                )
            } else if (closeButtonProperty.showAsLink) {
                // if it is set to true, apply styles of close button as close text style
                closeText.visibility = View.VISIBLE
                closeText.text = closeButtonProperty.buttonProperty.text
                closeText.setTextColor(
                    Color.parseColor(
                        closeButtonProperty.buttonProperty.textColor
                    )
                )
                if (accessibilityFlags == null || accessibilityFlags!!.underlineLinks) {
                    closeText.paintFlags =
                        closeText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                }
            } else if (closeButtonProperty.buttonProperty.visibility == View.VISIBLE) {
                closeButton.visibility = closeButtonProperty.buttonProperty.visibility
                applyButtonStyle(
                    closeButton,
                    closeButtonProperty.buttonProperty
                )
            }
            // The divider is hidden only when the close control is not a link and both the whole
            // close property and its button are GONE, which is the case when the stored buttons
            // have no closeButton entry.
            buttonsDivider.visibility =
                if (!closeButtonProperty.showAsLink && closeButtonProperty.visibility == View.GONE && closeButtonProperty.buttonProperty.visibility == View.GONE) View.GONE else View.VISIBLE

            val groupsContext = requireContext()
            val cmpPreferences = groupsContext.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE
            )
            val cmpProfilePreferences: SharedPreferences? = if (ProfileUtils.isMultiProfileEnabled(groupsContext)) {
                PreferenceStore(groupsContext, cmpPreferences, cmpPreferences.getString("OT_ACTIVE_PROFILE_ID", ""))
            } else {
                null
            }
            // The groups are read from the active profile's store when ProfileUtils reports
            // multi-profile, and otherwise from the CMP file; a missing or empty value gives an
            // empty array.
            val groupPreferences = cmpProfilePreferences ?: cmpPreferences
            val consentStatusMap = groupPreferences.getString("OT_CMP_CONSENT_STATUS_MAP", null)
            val liStatusMap = groupPreferences.getString("OT_CMP_LI_STATUS_MAP", null)
            if (!consentStatusMap.isNullOrEmpty()) JSONObject(consentStatusMap)
            if (!liStatusMap.isNullOrEmpty()) JSONObject(liStatusMap)
            var groupsArray = JSONArray()
            val groupsString = groupPreferences.getString("OT_CMP_PC_GROUPS", "")
            if (!groupsString.isNullOrEmpty()) groupsArray = JSONArray(groupsString)

            // The adapter gets the SDK (the !! throws if it is null), the current eventListener,
            // this fragment for consent actions, and pcDataObj.
            val adapter = PcListAdapter(
                requireContext(), otPublishersSdk!!, eventListener, this, otConfiguration, groupsArray,
                pcDataObj
            )
            // The static PC_RESPONSE is set before the adapter is attached to the list.
            PcListAdapter.PC_RESPONSE =
                pcResponseData
            recyclerView.adapter = adapter
            // All seven section dividers take the same line-break color, which is null or the
            // default when the stored JSON had no lineBreakColor.
            val sectionDividerColor = pcDataConfig?.lineBreakColor
            DebugLogger.log(
                "setSectionDividerColor PC: ", Log.DEBUG,
                sectionDividerColor, "OT_Automation"
            )
            FragmentUtils.setDividerColor(dividerTop, sectionDividerColor)
            FragmentUtils.setDividerColor(dividerMiddle, sectionDividerColor)
            FragmentUtils.setDividerColor(dividerOne, sectionDividerColor)
            FragmentUtils.setDividerColor(dividerTwo, sectionDividerColor)
            FragmentUtils.setDividerColor(dividerBottom, sectionDividerColor)
            FragmentUtils.setDividerColor(purposeDivider, sectionDividerColor)
            FragmentUtils.setDividerColor(vendorsDivider, sectionDividerColor)

            // showDividerBar comes only from dsIdDetails, and the divider bar is applied to four
            // of the dividers.
            if (pcDataConfig!!.showDividerBar) {
                uiUtils!!.applyDividerBar(vendorsDivider)
                uiUtils!!.applyDividerBar(dividerTop)
                uiUtils!!.applyDividerBar(dividerMiddle)
                uiUtils!!.applyDividerBar(dividerBottom)
            }

            // Dividers collapse with their sections; for example, an empty vendorsListLabel and
            // sdkListShow false hide both links, and with them dividerTwo, vendorsTitleView,
            // dividerOne and dividerBottom.
            if (vendorsListLinkView.visibility != View.VISIBLE) {
                dividerTwo.visibility = View.GONE
            }

            if (vendorsTitleView.visibility == View.GONE) {
                dividerOne.visibility = View.GONE
            }
            if (sdkListLinkView.visibility == View.GONE) {
                dividerTwo.visibility = View.GONE
                if (vendorsListLinkView.visibility != View.VISIBLE) {
                    vendorsTitleView.visibility = View.GONE
                    dividerOne.visibility = View.GONE
                    dividerBottom.visibility = View.GONE
                }
            }

            // This third read of the stored groups decides multi-profile through the default user
            // preferences flag rather than ProfileUtils.
            val listContext = requireContext()
            val listPreferences = listContext.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE
            )
            val listDefaultPreferences = OTUtils.getDefaultUserPreferences(listContext)
            val listProfilePreferences: SharedPreferences? =
                if (LogUtils.getBoolean(false, listDefaultPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                    PreferenceStore(listContext, listPreferences, listPreferences.getString("OT_ACTIVE_PROFILE_ID", ""))
                } else {
                    null
                }
            val pcGroupPreferences = listProfilePreferences ?: listPreferences
            val listConsentStatusMap = pcGroupPreferences.getString("OT_CMP_CONSENT_STATUS_MAP", null)
            val listLiStatusMap = pcGroupPreferences.getString("OT_CMP_LI_STATUS_MAP", null)
            if (!listConsentStatusMap.isNullOrEmpty()) JSONObject(listConsentStatusMap)
            if (!listLiStatusMap.isNullOrEmpty()) JSONObject(listLiStatusMap)
            val pcGroups = pcGroupPreferences.getString("OT_CMP_PC_GROUPS", "")
            val groupList = if (!pcGroups.isNullOrEmpty()) JSONArray(pcGroups) else JSONArray()
            // With no stored groups the SDK list link is hidden; this runs after the divider
            // checks above, so those dividers are not recomputed.
            if (groupList.length() == 0) sdkListLinkView.visibility = View.GONE
            TextViewUtils.applyVendorListStyle(
                vendorsSdkTitleView,
                otConfiguration, pcDataConfig!!
            )

            // The three ds-id views are styled only when showDsIdDetails is "true" (case ignored);
            // otherwise they, the copy icon and vendorsDivider are hidden.
            if (pcUIProperty.showDsIdDetails.equals("true", ignoreCase = true)) {
                applyDsTextStyle(pcUIProperty, dsIdTitleView)
                applyDsTextStyle(pcUIProperty, dsIdDescriptionView)
                applyDsTextStyle(pcUIProperty, dsIdTextView)
            } else {
                dsIdTitleView.visibility = View.GONE
                dsIdTextView.visibility = View.GONE
                dsIdDescriptionView.visibility = View.GONE
                copyIcon.visibility = View.GONE
                vendorsDivider.visibility = View.GONE
            }
            // The timestamp views are styled in both cases, and their visibility comes from the
            // timestamp properties that onCreateView marks GONE when dsIdDetails is absent.
            applyDsTextStyle(pcUIProperty, timestampTitleView)
            applyDsTextStyle(pcUIProperty, timestampTextView)

        }
    }

    override fun onClick(view: View) {
        // Only the three consent branches assign eventModel; every other branch returns before it
        // is used.
        val eventModel: ConsentEvent
        // Each consent button saves consent with its own source label, sends its own event code,
        // then prepares event 17 with the same label, which is sent below before closeFragment(1,
        // false).
        if (view.id == R.id.pc_btn_accept_all) {
            // allow all consents change
            otPublishersSdk!!.saveConsent("Preference Center - Allow All")

            uiUtils!!.sendEvent(
                ConsentEvent(8, 0), this.eventListener
            )
            eventModel = ConsentEvent(17, 0)
            eventModel.source = "Preference Center - Allow All"
        } else if (view.id == R.id.pc_btn_reject_all) {
            // reject all consents change
            otPublishersSdk!!.saveConsent("Preference Center - Reject All")

            uiUtils!!.sendEvent(
                ConsentEvent(9, 0), this.eventListener
            )
            eventModel = ConsentEvent(17, 0)
            eventModel.source = "Preference Center - Reject All"
        } else if (view.id == R.id.pc_btn_save) {
            otPublishersSdk!!.saveConsent("Preference Center - Confirm")
            uiUtils!!.sendEvent(
                ConsentEvent(10, 0), this.eventListener
            )
            eventModel = ConsentEvent(17, 0)
            eventModel.source = "Preference Center - Confirm"
        } else if (view.id == R.id.pc_btn_close || view.id == R.id.pc_iv_close || view.id == R.id.pc_tv_close) {

            // Log close button event
            otPublishersSdk!!.resetUpdatedConsent()
            uiUtils!!.sendEvent(
                ConsentEvent(6, 0), this.eventListener
            )
            closeFragment(
                2, true
            )
            return
        } else {
            // The policy link opens the merged policy URL; clicks on views with other ids do
            // nothing.
            if (view.id == R.id.pc_tv_policy_link) {
                OtStringUtils.openUrl(
                    requireContext(), pcDataConfig!!.policyLinkProperty.url
                )
            } else if (view.id == R.id.ot_iv_copy_ds_id) {
                // copy ds-id
                val context = requireContext()
                // The text currently in the ds-id view is put on the clipboard as plain text under
                // the label "copiedText", and copyToastText is shown as a short toast.
                val textView = dsIdTextView
                val text = pcDataConfig!!.copyToastText
                val clipboard = context
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("copiedText", textView.text.toString())
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            }
            return
        }
        // Consent buttons send the close event and close the fragment.
        uiUtils!!.sendEvent(
            eventModel,
            this.eventListener
        )
        closeFragment(
            1,
            false
        )
    }

    override fun onConfigurationChanged(
        newConfig: Configuration
    ) {
        // The flag is set before UiHelper handles the change; the uiUtils !! throws if
        // onCreateView has not run yet.
        isConfigurationChange = true
        uiUtils!!.handleConfigurationChange(activity, themeProvider)
    }
}
