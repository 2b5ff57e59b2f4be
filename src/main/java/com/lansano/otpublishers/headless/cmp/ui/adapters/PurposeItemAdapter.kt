/*
 * Binds each child of the group to a title and a switch, and reads and writes consent through the
 * SDK using the child's groupId. A tap stores the switch's new state and recolours the switch
 * through the fragment. It then recomputes the group's state from the stored consent of all
 * children and passes that to fragment.updateGroupConsent.
 */
package com.lansano.otpublishers.headless.cmp.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCData
import com.lansano.otpublishers.headless.cmp.ui.fragments.PurposeDetailsFragment
import org.json.JSONArray
import org.json.JSONObject

/**
 * A group's subgroups in its details, each with its consent switch (none for a subgroup whose
 * consentToggleStatus is below 0). The group is on while any subgroup is.
 */
class PurposeItemAdapter internal constructor(
    private val fragment: PurposeDetailsFragment,
    context: Context?,
    otConfiguration: OTConfiguration?,
    pcData: PCData,
    private val sdk: OTPublishersHeadlessSDK,
    group: JSONObject,
) : RecyclerView.Adapter<PurposeItemAdapter.ChildHolder>() {
    /**
     * A group without "children" gets an empty array and so shows no rows.
     */
    private val children: JSONArray = group.optJSONArray("children") ?: JSONArray()

    class ChildHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.ot_item_title)
        val toggle: SwitchCompat = view.findViewById(R.id.ot_item_switch)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildHolder =
        ChildHolder(LayoutInflater.from(parent.context).inflate(R.layout.ot_purpose_item, parent, false))

    override fun getItemCount(): Int = children.length()

    override fun onBindViewHolder(holder: ChildHolder, position: Int) {
        val child = children.getJSONObject(position)
        // Every child needs a "groupId", because getString throws a JSONException without one.
        val childId = child.getString("groupId")
        holder.title.text = child.optString("groupName")
        // A missing status reads as 0 and shows the switch. For example, 1 and 0 show it and -1
        // hides it.
        holder.toggle.visibility = if (child.optInt("consentToggleStatus") > -1) View.VISIBLE else View.GONE
        holder.toggle.contentDescription = child.optString("groupName")
        // Only a stored value of exactly 1 checks the switch; any other value leaves it unchecked.
        holder.toggle.isChecked = sdk.getPurposeConsentLocal(childId) == 1
        fragment.applySwitchColors(holder.toggle, holder.toggle.isChecked)
        // The switch has already flipped when this listener runs, so isChecked is the new state to
        // store.
        holder.toggle.setOnClickListener {
            sdk.updatePurposeConsent(childId, holder.toggle.isChecked)
            fragment.applySwitchColors(holder.toggle, holder.toggle.isChecked)
            // The state is read back from the SDK rather than from the switches, so rows that are
            // off screen still count. For example, with two children, turning one off while the
            // other is on still gives true.
            val anyOn = (0 until children.length()).any { sdk.getPurposeConsentLocal(children.getJSONObject(it).getString("groupId")) == 1 }
            fragment.updateGroupConsent(fragment.groupId, anyOn, false)
        }
    }
}
