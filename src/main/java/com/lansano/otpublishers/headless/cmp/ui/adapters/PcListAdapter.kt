/*
 * Shows one TextView row per entry of groups, coloured from pcData's item title style, and opens a
 * PurposeDetailsFragment for the tapped group. The details get the group as JSON text, a copy of
 * pcData, the shared PC_RESPONSE, and this adapter as their purpose listener, so their close
 * actions come back through onAction. The row count is kept apart from groups and changes only
 * through updateItems.
 */
package com.lansano.otpublishers.headless.cmp.ui.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bundles.BundleUtils
import com.lansano.otpublishers.headless.Internal.Event.EventListener
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.adapter.ConsentActionListener
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCData
import com.lansano.otpublishers.headless.cmp.ui.fragments.PurposeDetailsFragment
import org.json.JSONArray
import org.json.JSONObject

/**
 * The preference center's group list: one row per stored group, which opens the group's details.
 */
class PcListAdapter internal constructor(
    val context: Context?,
    private val sdk: OTPublishersHeadlessSDK,
    private val eventListener: EventListener?,
    private val listener: ConsentActionListener,
    private val otConfiguration: OTConfiguration?,
    var groups: JSONArray,
    private val pcData: PCData,
) : RecyclerView.Adapter<PcListAdapter.GroupHolder>() {
    /**
     * count must stay at or below groups.length(), because onBindViewHolder reads groups at every
     * position below it.
     */
    private var count = groups.length()

    class GroupHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    /**
     * The row layout's root must be a TextView because it is cast to one. It is inflated against
     * parent without being attached.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupHolder =
        GroupHolder(LayoutInflater.from(parent.context).inflate(R.layout.ot_pc_list_item, parent, false) as TextView)

    override fun getItemCount(): Int = count

    override fun onBindViewHolder(holder: GroupHolder, position: Int) {
        val group = groups.getJSONObject(position)
        holder.title.text = group.optString("groupName")
        // A null or empty colour keeps the layout's colour. Otherwise the value must be a colour
        // that parses, such as "#333333".
        val color = pcData.pcUIProperty.itemTitleTextProperty.textColor
        if (!color.isNullOrEmpty()) holder.title.setTextColor(Color.parseColor(color))
        // The listener captures the group from this bind, so a recycled row opens the group it
        // currently shows.
        holder.title.setOnClickListener { openDetails(group) }
    }

    fun updateItems(count: Int) {
        this.count = count
        notifyDataSetChanged()
    }

    /** The details closed: 4 after the back button (the list reloads), others go to the screen. */
    fun onAction(action: Int) {
        if (action == 4) listener.refreshGroups() else listener.onFragmentEvent(action)
    }

    private fun openDetails(group: JSONObject) {
        val details = PurposeDetailsFragment()
        details.arguments = BundleUtils.bundleOf("SUBGROUP_ARRAY" to group.toString())
        // PC_RESPONSE is read when the row is tapped, so the details see whatever it holds at that
        // moment.
        details.pcResponse = PC_RESPONSE
        // The details get their own copy rather than the adapter's pcData instance.
        details.pcData = pcData.copy()
        details.sdk = sdk
        details.otConfiguration = otConfiguration
        details.consentEventListener = eventListener
        details.purposeListener = this
        // context must be an Activity here, and the framework fragment manager matches the
        // framework DialogFragment.
        details.show((context as Activity).fragmentManager, "OT_PC_DETAILS")
    }

    companion object {
        /** The stored PC data of the preference center that opened last; the details read it. */
        @JvmField
        var PC_RESPONSE = JSONObject()
    }
}
