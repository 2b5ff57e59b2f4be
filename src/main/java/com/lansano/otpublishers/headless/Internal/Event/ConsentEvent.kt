/*
 * Carries one screen event to the host. Source, group and status are set after creation, and
 * consentStatus stays -1 when unset.
 */
package com.lansano.otpublishers.headless.Internal.Event

/**
 * One event the screens hand to the host's EventListener: eventType says what happened (6 close,
 * 7 purpose consent changed, 8 allow all, 9 reject all, 10 confirm, 11 legitimate interest changed,
 * 17 preference center closed).
 */
class ConsentEvent(val eventType: Int, val flags: Int) {
    var source: String? = null
    var groupId: String? = null
    var consentStatus: Int = -1
}
