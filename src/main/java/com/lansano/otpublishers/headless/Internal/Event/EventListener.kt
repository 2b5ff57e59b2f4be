/*
 * A no-op base listener that the host subclasses to receive screen events.
 */
package com.lansano.otpublishers.headless.Internal.Event

/**
 * The host's hook for the screens' events; by default an event is dropped.
 */
open class EventListener {
    open fun onEvent(event: ConsentEvent) {}
}
