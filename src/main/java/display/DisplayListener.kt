/*
 * display must be non-null, while activity may be null.
 */
package display

import android.app.Activity

/**
 * Shows in-app messages in an activity through its message display.
 */
interface DisplayListener {
    val display: MessageDisplay
    val activity: Activity?
}
