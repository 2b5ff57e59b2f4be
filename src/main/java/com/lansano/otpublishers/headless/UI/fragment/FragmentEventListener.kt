/*
 * Implementers receive the event codes as plain ints and compare them by value.
 */
package com.lansano.otpublishers.headless.UI.fragment

/** Takes the events a screen sends to whoever opened it (1 closed after a consent action, 2 closed). */
interface FragmentEventListener {
    fun onFragmentEvent(event: Int)
}
