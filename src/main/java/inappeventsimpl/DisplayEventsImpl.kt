/*
 * As a fun interface, it can be implemented by a lambda that takes the dismiss type.
 */
package inappeventsimpl

import inappevents.DismissType

/**
 * Receives the events of a displayed in-app message.
 */
fun interface DisplayEventsImpl {
    fun messageDismissed(dismissType: DismissType)
}
