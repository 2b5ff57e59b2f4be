/*
 * Robolectric tests of ConsentHelper's Android side: delayed accessibility announcements,
 * television detection, line paths, event storage and message-channel wiring. Each test controls
 * time and device state through shadows of the main looper and system services, so no real device
 * state is involved.
 */
package app.consent

import analytics.AnalyticsClient
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.PathMeasure
import android.graphics.RectF
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import channel.MessageHandler
import fragment.FragmentHostActivity
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import messaging.Messenger
import messaging.Reply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class ConsentHelperAndroidTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A fully set-up activity for the methods that are called with an activity instead of the
     * application context.
     */
    private val activity = Robolectric.buildActivity(FragmentHostActivity::class.java).setup().get()

    /**
     * Turns the context's AccessibilityManager shadow on or off and returns it, so the test can
     * read the events it sent.
     */
    private fun accessibility(context: Context, enabled: Boolean) =
        shadowOf(context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).apply { setEnabled(enabled) }

    @Test
    fun announcementGoesOut500msLater() {
        val shadow = accessibility(context, true)
        ConsentHelper.announceForAccessibility(context, "Saved")
        // Idling 499 ms sends nothing, and the next millisecond reaches the 500 ms delay and sends
        // exactly one announcement event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        assertTrue(shadow.sentAccessibilityEvents.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        val event = shadow.sentAccessibilityEvents.single()
        assertEquals(AccessibilityEvent.TYPE_ANNOUNCEMENT, event.eventType)
        assertEquals("Saved", event.text.single().toString())

        val activityShadow = accessibility(activity, true)
        ConsentHelper.announceForAccessibilityDelayed(activity, "Closed")
        // The delayed variant called on the activity also goes out within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("Closed", activityShadow.sentAccessibilityEvents.last().text.single().toString())
    }

    @Test
    fun noAnnouncementWhileAccessibilityIsOff() {
        val shadow = accessibility(context, false)
        ConsentHelper.announceForAccessibility(context, "Saved")
        accessibility(activity, false)
        ConsentHelper.announceForAccessibilityDelayed(activity, "Closed")
        // turned on before the delay ends: an announcement posted now would go out
        shadow.setEnabled(true)
        val activityShadow = accessibility(activity, true)
        // One second covers both delays, so an empty event list means both announcements were
        // dropped when they were called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(shadow.sentAccessibilityEvents.isEmpty())
        assertTrue(activityShadow.sentAccessibilityEvents.isEmpty())
    }

    @Test
    fun amazonTvNeedsTelevisionModeAndManufacturer() {
        val uiMode = shadowOf(activity.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
        ShadowBuild.setManufacturer("Amazon")
        // The manufacturer alone is not enough: it takes television UI mode plus that
        // manufacturer, and another manufacturer fails the check again.
        assertFalse(ConsentHelper.isAmazonTv(activity))
        uiMode.setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        assertTrue(ConsentHelper.isAmazonTv(activity))
        ShadowBuild.setManufacturer("Other")
        assertFalse(ConsentHelper.isAmazonTv(activity))
    }

    /**
     * Native graphics mode makes Robolectric run the real path code, so the length and bounds
     * below are actually computed.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun linePathIsOneSegment() {
        val path = ConsentHelper.createLinePath(1f, 2f, 4f, 6f)
        val measure = PathMeasure(path, false)
        // From (1,2) to (4,6) the deltas are 3 and 4, so one straight segment measures 5 and the
        // bounds are exactly the two endpoints.
        assertEquals(5f, measure.length, 0.001f)
        // nextContour returns false, so the path has just one contour.
        assertFalse(measure.nextContour())
        val bounds = RectF()
        path.computeBounds(bounds)
        assertEquals(RectF(1f, 2f, 4f, 6f), bounds)
    }

    @Test
    fun storageUsesInstancePreferencesAndEventsFolder() {
        val client = AnalyticsClient(AnalyticsClient.Configuration("main", context))
        // Kind 0 acts as the storage factory: its preferences are the file named after instance
        // "main", and its folder is "events" under the client's storage directory.
        val storage = ConsentHelper(0).createStorage(client)
        storage.preferences.edit().putString("k", "v").commit()
        assertEquals("v", context.getSharedPreferences("amplitude-events-main", Context.MODE_PRIVATE).getString("k", null))
        assertEquals(File(client.configuration.getStorageDirectory(), "events"), storage.directory)
        // The folder exists because EventStorage calls mkdirs when it is built.
        assertTrue(storage.directory.isDirectory)
        assertEquals("main", storage.instanceName)
    }

    @Test
    fun deferredComponentHandlerReachesMessenger() {
        val handlers = mutableMapOf<String, MessageHandler?>()
        val messenger =
            object : Messenger {
                override fun setMessageHandler(channel: String, handler: MessageHandler?) {
                    handlers[channel] = handler
                }
            }
        // Building ConsentHelper with a messenger registers a handler on a channel, which this
        // test captures in handlers.
        ConsentHelper(messenger)
        val buffer = ByteBuffer.wrap("{\"method\":\"install\"}".toByteArray())
        handlers.getValue("flutter/deferredcomponent")!!.onMessage(buffer, object : Reply {})
        // The handler reads the whole message and leaves no bytes in the buffer, and an empty
        // Reply object is enough as the reply.
        assertEquals(0, buffer.remaining())
    }
}
