/*
 * Is meant to be posted and run later. Enablement is checked when the runnable runs, not when it
 * is built, so nothing is sent if accessibility was switched off in between.
 */
package com.lansano.otpublishers.headless.accessibility

import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

/**
 * Announces text to the accessibility services when run, if accessibility is still on; kind tells
 * which caller posted it.
 */
class AnnouncementRunnable(
    val text: String,
    val accessibilityManager: AccessibilityManager,
    val kind: Int,
) : Runnable {
    override fun run() {
        if (!accessibilityManager.isEnabled) return
        // The event comes from the framework's pool with an empty text list, so it carries only
        // this text.
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
        event.text.add(text)
        accessibilityManager.sendAccessibilityEvent(event)
    }
}
