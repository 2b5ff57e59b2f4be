/*
 * Both properties are untyped and nullable, so callers must cast them, and removeFrom also accepts
 * a null activity.
 */
package display

import android.app.Activity

/**
 * The message being shown, if any, and the sink of its events.
 */
interface MessageDisplay {
    var currentMessage: Any?
    var eventSink: Any?

    /**
     * Takes the message's view off the activity.
     */
    fun removeFrom(activity: Activity?)
}
