/*
 * Tests ConsentHelper's static label and model helpers, and the behaviour its instances take on by
 * kind number: crypto engines, a returned value, session references, load callbacks and track
 * sinks. The constructor argument selects the role, so each test builds the helper with the kind
 * it needs.
 */
package app.consent

import com.google.android.gms.internal.measurement.K1_2
import com.google.android.gms.internal.measurement.M1_2
import com.google.android.gms.internal.measurement.d2_2
import com.google.android.gms.internal.measurement.f2
import display.ActionModel
import display.ButtonModel
import display.TextModel
import drm.SessionKey
import drm.SessionListener
import drm.SessionReference
import extractor.EmptyTrackSink
import failure.Failure
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.security.Security
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException
import loader.Loadable
import loader.RetryPolicy
import media.MediaLoadable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import proto.ActionProto
import proto.ButtonProto
import proto.TextProto

@RunWith(RobolectricTestRunner::class)
class ConsentHelperTest {
    @Test
    fun labels() {
        // Kind 11 returns the second string, and null becomes ""; kind 0 returns the first string
        // even when it is empty.
        assertEquals("desc", ConsentHelper.selectNonEmpty(11, "label", "desc"))
        assertEquals("", ConsentHelper.selectNonEmpty(11, "label", null))
        assertEquals("label", ConsentHelper.selectNonEmpty(0, "label", "desc"))
        assertEquals("", ConsentHelper.selectNonEmpty(0, "", "desc"))
        // In the cases shown, a false third argument leaves off the "Selected. " prefix.
        assertEquals("Selected. Vendors", ConsentHelper.buildSelectedLabel("Vendors", true, true, true))
        assertEquals("Vendors", ConsentHelper.buildSelectedLabel("Vendors", true, false, true))
        // "A-F" puts A into <X> and F into <Y>, and the first boolean adds the "Selected. "
        // prefix.
        assertEquals("Filter A to F", ConsentHelper.buildAlphabetLabel("Filter <X> to <Y>", "A-F", false, true, true))
        assertEquals("Selected. Filter A to F", ConsentHelper.buildAlphabetLabel("Filter <X> to <Y>", "A-F", true, true, true))
        // An empty range throws NoSuchElementException and produces no label.
        assertThrows(NoSuchElementException::class.java) {
            ConsentHelper.buildAlphabetLabel("Filter <X> to <Y>", "", true, true, true)
        }
    }

    @Test
    fun actionModelFromProtos() {
        val action = ActionProto("https://example.test/offer")
        val text = TextProto("Accept", "#000000")
        // A fully set action and button turn into nested models with the same strings.
        assertEquals(
            ActionModel("https://example.test/offer", ButtonModel(TextModel("Accept", "#000000"), "#FFFFFF")),
            ConsentHelper.toActionModel(action, ButtonProto("#FFFFFF", text)),
        )
        // Empty strings become null: a blank url with the default button gives ActionModel(null,
        // null), and empty text content gives a null content in TextModel.
        assertEquals(ActionModel(null, null), ConsentHelper.toActionModel(ActionProto(), ButtonProto.getDefaultInstance()))
        assertNull(ConsentHelper.newActionBuilder(ActionProto("")).url)
        assertEquals(TextModel(null, "#111111"), ConsentHelper.toTextModel(TextProto("", "#111111")))
    }

    @Test
    fun actionModelErrors() {
        // Returns the message of the IllegalArgumentException that the block has to throw.
        fun message(block: () -> Unit) = assertThrows(IllegalArgumentException::class.java, block).message
        val action = ActionProto("u")
        // The checks run in this order: text, then text colour, then button colour. Each case
        // supplies what the case before it lacked, so the last one has text and a text colour but
        // no button colour.
        assertEquals("Button model must have text", message { ConsentHelper.toActionModel(action, ButtonProto("#FFFFFF")) })
        assertEquals("Text model must have a color", message { ConsentHelper.toActionModel(action, ButtonProto("", TextProto("Accept"))) })
        assertEquals("Button model must have a color", message { ConsentHelper.toActionModel(action, ButtonProto("", TextProto("Accept", "#000000"))) })
        assertEquals("Text model must have a color", message { ConsentHelper.toTextModel(TextProto("Accept")) })
    }

    @Test
    fun cryptoEngines() {
        // Kind 8 creates Cipher instances and kind 1 creates Mac instances, and a given provider
        // is the one the engine comes from.
        val cipher = ConsentHelper(8).createEngine("AES/CBC/PKCS5Padding", null) as Cipher
        assertEquals("AES/CBC/PKCS5Padding", cipher.algorithm)
        val withProvider = ConsentHelper(8).createEngine("AES/CBC/PKCS5Padding", cipher.provider) as Cipher
        assertSame(cipher.provider, withProvider.provider)
        val mac = ConsentHelper(1).createEngine("HmacSHA256", null) as Mac
        assertEquals("HmacSHA256", mac.algorithm)
        assertSame(mac.provider, (ConsentHelper(1).createEngine("HmacSHA256", mac.provider) as Mac).provider)
        // A cipher transformation is not a Mac algorithm, so kind 1 throws
        // NoSuchAlgorithmException, and an unknown padding with an explicit provider throws
        // NoSuchPaddingException.
        assertThrows(NoSuchAlgorithmException::class.java) { ConsentHelper(1).createEngine("AES/CBC/PKCS5Padding", null) }
        assertThrows(NoSuchPaddingException::class.java) { ConsentHelper(8).createEngine("AES/CBC/NoSuchPadding", Security.getProvider("SunJCE")) }
    }

    @Test
    fun flagValuePerType() {
        d2_2.e.d.d.set(f2.a, true)
        K1_2.e.d.d.set(M1_2.b, false)
        try {
            // After the two set calls above, kind 0 returns true and kind 5 returns false.
            assertEquals(true, ConsentHelper(0).get())
            assertEquals(false, ConsentHelper(5).get())
        } finally {
            // The finally block undoes the first set call even when an assertion fails.
            d2_2.e.d.d.set(f2.a, false)
        }
    }

    @Test
    fun sessionReferences() {
        val key = SessionKey()
        val listener = object : SessionListener {}
        // Kind 2 builds a SessionReference that holds the given key and listener, while the
        // default one uses SessionKey.DEFAULT and has no listener.
        val reference = ConsentHelper(2).createReference(key, listener) as SessionReference
        assertSame(key, reference.key)
        assertSame(listener, reference.listener)
        val default = ConsentHelper(2).createDefaultReference() as SessionReference
        assertSame(SessionKey.DEFAULT, default.key)
        assertNull(default.listener)
    }

    @Test
    fun loadCallbacksAcceptOnlyMediaAndNeverRetry() {
        val helper = ConsentHelper(4)
        val media = object : MediaLoadable {}
        // Kind 4 accepts MediaLoadable callbacks without error and answers every failure with
        // NO_RETRY, whatever the error count is.
        helper.onLoadFinished(media, 1, 2)
        helper.onLoadStopped(media, 1, 2, true)
        assertSame(RetryPolicy.NO_RETRY, helper.onLoadFailed(media, 1, 2, IOException("x"), 1))
        assertSame(RetryPolicy.NO_RETRY, helper.onLoadFailed(media, 1, 2, IOException("x"), 99))
        val other = object : Loadable {}
        // Any other Loadable is rejected with ClassCastException in all three callbacks.
        assertThrows(ClassCastException::class.java) { helper.onLoadFinished(other, 1, 2) }
        assertThrows(ClassCastException::class.java) { helper.onLoadFailed(other, 1, 2, IOException("x"), 1) }
        assertThrows(ClassCastException::class.java) { helper.onLoadStopped(other, 1, 2, false) }
    }

    @Test
    fun tracksFailuresAndName() {
        val helper = ConsentHelper(3)
        // Kind 3 returns a new EmptyTrackSink on every openTrack call, rethrows the exact Failure
        // passed to handle, and names itself EmptyConsumer.
        val sink = helper.openTrack(1, 2)
        assertTrue(sink is EmptyTrackSink)
        assertNotSame(sink, helper.openTrack(1, 2))
        val failure = Failure("boom")
        assertSame(failure, assertThrows(Failure::class.java) { helper.handle(failure) })
        assertEquals("EmptyConsumer", helper.toString())
        // Other kinds keep the default toString, which is the class name followed by a hash.
        assertTrue(ConsentHelper(4).toString().startsWith("app.consent.ConsentHelper@"))
    }
}
