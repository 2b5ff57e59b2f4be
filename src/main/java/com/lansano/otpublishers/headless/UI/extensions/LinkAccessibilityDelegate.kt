/*
 * Adjusts the node after the framework has filled it, so the label and the clickable flag
 * overwrite the defaults. kind is stored as given.
 */
package com.lansano.otpublishers.headless.UI.extensions

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Makes a screen reader read a text view as a link: its label, when given, replaces the text, and
 * the node is announced as clickable.
 */
class LinkAccessibilityDelegate(val label: String?, val kind: Int) : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // A null or empty label leaves the description that the super call set.
        if (!label.isNullOrEmpty()) info.contentDescription = label
        info.isClickable = true
    }
}
