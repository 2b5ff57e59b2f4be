/*
 * PcListAdapter calls refreshGroups for action 4, and an implementer that does not override it
 * gets a no-op.
 */
package com.lansano.otpublishers.headless.UI.adapter

import com.lansano.otpublishers.headless.UI.FragmentCallback

/** A screen whose list is told when stored consent changed under it. */
interface ConsentActionListener : FragmentCallback {
    fun refreshGroups() {}
}
