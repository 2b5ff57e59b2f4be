/*
 * Gives screens a fragment event listener whose handler does nothing unless overridden.
 */
package com.lansano.otpublishers.headless.UI

import com.lansano.otpublishers.headless.UI.fragment.FragmentEventListener

/** A screen that takes fragment events from the screens it opens; by default it ignores them. */
interface FragmentCallback : FragmentEventListener {
    override fun onFragmentEvent(event: Int) {}
}
