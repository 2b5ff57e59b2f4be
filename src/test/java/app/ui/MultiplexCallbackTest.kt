/*
 * Exercises MultiplexCallback, one class whose constructor arguments choose its role: super-class
 * lookup, cached results, dialog dismissal, property descriptors, digests, menu callbacks, stream
 * encoding, requests, responses, annotations and decoders. Each test builds the callback with the
 * collaborator its role uses and checks what reaches that collaborator. The interfaces faked here
 * show which members each role calls.
 */
package app.ui

import android.app.Activity
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import app.refine.TypeModel
import channels.ResultSink
import codec.EncodeOptions
import com.lansano.otpublishers.headless.Internal.Event.ByteArrayPool
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import descriptors.ClassDecl
import descriptors.ClassifierDecl
import descriptors.TypeConstructor
import diskcache.DiskCacheRef
import display.DisplayListener
import display.MessageDisplay
import engine.CachedResult
import headers.MetadataHeaders
import holders.ValuePair
import inappevents.DismissType
import inappeventsimpl.DisplayEventsImpl
import javaclasses.ResolvedJavaClass
import kreflect.*
import loaders.*
import menu.MenuModel
import menuhost.MenuProvider
import menuhost.ProviderEntry
import metanames.MetadataIds
import names.ClassIdentifier
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import propdesc.*
import reflectcore.ClassResolver
import runtime.BooleanHolder
import sources.SourceInfo
import streamloaders.StreamLoader
import transport.ClientStream
import transport.StreamMethod
import transport.StreamState
import work.WorkModel
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class MultiplexCallbackTest {
    /**
     * A getter, so the application is looked up while a test runs and not when the class is built.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * An empty container, used only to check identity in the references that hold it.
     */
    private val container = object : ContainerImpl {}

    /**
     * A fake type constructor with a fixed declaration and fixed supertypes, where a null
     * classifier means the type has no declaration.
     */
    private fun constructorOf(classifier: ClassifierDecl?, supertypes: List<TypeModel> = emptyList()) = object : TypeConstructor {
        override fun supertypes() = supertypes
        override fun declarationDescriptor() = classifier
    }

    /**
     * A fake class declaration whose supertypes are built from the given classifiers, each wrapped
     * in its own constructor.
     */
    private fun classDecl(vararg supertypes: ClassifierDecl?): ClassDecl = object : ClassDecl {
        override fun original() = this
        override fun typeConstructor() = constructorOf(this, supertypes.map { TypeModel { constructorOf(it) } })
    }

    @Test
    fun superClassDescriptorsKeepOnlyResolvableClasses() {
        val resolved = object : ResolvedJavaClass {}
        val known = classDecl()
        val typeParameter = object : ClassifierDecl { override fun original() = this }
        val resolver = ClassResolver { if (it === known) resolved else null }
        val current = classDecl(typeParameter, classDecl(), null, known)
        // Of the four supertypes, the type parameter is not a ClassDecl, and the bare classDecl
        // and null do not resolve, so only known's Java class remains.
        assertEquals(listOf(resolved), MultiplexCallback(0, resolver).getSuperClassDescriptors(current))
    }

    @Test
    fun cachedResultPairsTheCacheRefWithTheWork() {
        val ref = object : DiskCacheRef {}
        val work = object : WorkModel {}
        // The pair's first value becomes cacheRef and its second value becomes work.
        val result = MultiplexCallback(0, ValuePair(ref, work)).createCachedResult() as CachedResult
        assertSame(ref, result.cacheRef)
        assertSame(work, result.work)
    }

    @Test
    fun dismissDialogReportsOnlyWhileAMessageIsCurrent() {
        val dismissed = mutableListOf<DismissType>()
        var removals = 0
        val messageDisplay = object : MessageDisplay {
            override var currentMessage: Any? = "message"
            override var eventSink: Any? = DisplayEventsImpl { dismissed += it }
            override fun removeFrom(activity: Activity?) { removals++ }
        }
        val callback = MultiplexCallback(0, object : DisplayListener {
            override val display = messageDisplay
            override val activity: Activity? = null
        })
        // The first call reports AUTO and clears currentMessage and eventSink. The second call
        // finds no message, so the new sink receives nothing, but removeFrom still runs both
        // times.
        callback.dismissDialog()
        assertNull(messageDisplay.currentMessage)
        assertNull(messageDisplay.eventSink)
        messageDisplay.eventSink = DisplayEventsImpl { dismissed += it }
        callback.dismissDialog()
        assertEquals(listOf(DismissType.AUTO), dismissed)
        assertEquals(2, removals)
    }

    @Test
    fun descriptorsFollowReceiversAndMutability() {
        fun property(extension: Any?, dispatch: Any?, mutable: Boolean) = object : PropertyDecl {
            override val extensionReceiver = extension
            override val dispatchReceiver = dispatch
            override val isMutable = mutable
        }
        val callback = MultiplexCallback(container)
        val r = Any()
        val cases = mapOf(
            property(null, null, false) to PropertyNoReceiver::class,
            property(r, null, false) to PropertyOneReceiver::class,
            property(r, r, false) to PropertyTwoReceivers::class,
            property(null, null, true) to MutablePropertyNoReceiver::class,
            property(null, r, true) to MutablePropertyOneReceiver::class,
            property(r, r, true) to MutablePropertyTwoReceivers::class,
        )
        // The number of non-null receivers and the mutability flag pick one of six classes; for
        // example, both receivers with mutable gives MutablePropertyTwoReceivers.
        for ((decl, type) in cases) assertEquals(type, callback.createPropertyDescriptor(decl, Unit)::class)

        val setter = object : SetterDecl {}
        val accessor = object : AccessorDecl {}
        val alias = object : AliasDecl {}
        // Setters, accessors and aliases all come back as a FunctionRef that holds the visited
        // declaration and the callback's container.
        val refs = listOf(
            callback.visitPropertySetter(setter, Unit),
            callback.visitFunction(accessor, Unit),
            callback.visitTypeAlias(alias, Unit),
        ).map { it as FunctionRef }
        assertEquals(listOf(setter, accessor, alias), refs.map { it.descriptor })
        assertTrue(refs.all { it.container === container })
    }

    @Test
    fun digestTakesTheKeyThenTheLongBigEndianEveryTime() {
        val callback = MultiplexCallback(16)
        // The expected input is key bytes 7 and 8, then 0x0102 as eight big-endian bytes:
        // 0,0,0,0,0,0,1,2.
        val expected = MessageDigest.getInstance("SHA-256").digest(byteArrayOf(7, 8, 0, 0, 0, 0, 0, 0, 1, 2))
        // Two rounds give the same digest, so nothing from the first call carries over into the
        // second.
        repeat(2) {
            val digest = MessageDigest.getInstance("SHA-256")
            callback.updateDigest(byteArrayOf(7, 8), 0x0102L, digest)
            assertArrayEquals(expected, digest.digest())
        }
    }

    @Test
    fun menuCallbacksReachTheToolbarsProviders() {
        val toolbar = Toolbar(context)
        val menu = object : MenuModel {}
        val item = RoboMenuItem()
        var prepared = 0
        var handles = false
        // The provider counts its prepareMenu calls and answers handleItem from handles.
        toolbar.l0.menuProviders += ProviderEntry(object : MenuProvider {
            override fun prepareMenu() { prepared++ }
            override fun handleItem() = handles
        })
        toolbar.d.W = MultiplexCallback(1, toolbar)
        val menuView = MultiplexCallback(0, toolbar.d)
        // The first mode change reaches the provider once.
        menuView.onMenuModeChange(menu)
        assertEquals(1, prepared)
        // Once an OverflowPresenter that answers true is installed, a further mode change no
        // longer reaches the provider.
        toolbar.d.V = ActionMenuView.OverflowPresenter { true }
        menuView.onMenuModeChange(menu)
        assertEquals(1, prepared)

        // Item selection returns the provider's handleItem answer, while a bare ActionMenuView and
        // the kind 1 toolbar callback both return false.
        assertFalse(menuView.onMenuItemSelected(menu, item))
        handles = true
        assertTrue(menuView.onMenuItemSelected(menu, item))
        assertFalse(MultiplexCallback(0, ActionMenuView(context)).onMenuItemSelected(menu, item))
        assertFalse(MultiplexCallback(1, toolbar).onMenuItemSelected(menu, item))
    }

    @Test
    fun encodeStreamToFileCopiesAndAlwaysReturnsTheBuffer() {
        val pool = ByteArrayPool()
        val callback = MultiplexCallback(0, pool)
        val options = object : EncodeOptions {}
        val file = File.createTempFile("encoded", null).apply { deleteOnExit() }
        // 100,000 bytes from a fixed seed take more than one pass through a 65,536-byte buffer.
        val bytes = Random(1).nextBytes(100_000)
        assertTrue(callback.encodeStreamToFile(ByteArrayInputStream(bytes), file, options))
        assertArrayEquals(bytes, file.readBytes())
        // The pool now holds the 65,536-byte array used for the copy. Taking it out and putting it
        // back lets the failing call below check that this exact array is reused.
        val buffer = pool.get(1, ByteArray::class.java)
        assertEquals(65536, buffer.size)
        pool.put(buffer)

        // This stream fails on its first read, so encoding returns false and the same pooled array
        // is back in the pool afterwards.
        val broken = object : InputStream() { override fun read(): Int = throw IOException("broken") }
        assertFalse(callback.encodeStreamToFile(broken, file, options))
        assertSame(buffer, pool.get(1, ByteArray::class.java))
    }

    @Test
    fun sendRequestSendsThePathAndAPayloadAsAGetQuery() {
        val sent = mutableListOf<Pair<MetadataHeaders, String>>()
        val stream = object : ClientStream {
            override val method = StreamMethod("pkg.Service/Call")
            override var useGet = false
            override val state = StreamState { headers, path -> sent += headers to path }
        }
        val headers = object : MetadataHeaders {}
        val callback = MultiplexCallback(0, stream)
        // Without a payload only the path is sent, and useGet stays false.
        callback.sendRequest(headers, null)
        assertFalse(stream.useGet)
        // A payload switches the stream to GET and is added to the path after '?', where the path
        // is the method's full name with a leading slash.
        callback.sendRequest(headers, byteArrayOf(-5, -1))
        assertTrue(stream.useGet)
        assertEquals(listOf(headers to "/pkg.Service/Call", headers to "/pkg.Service/Call?-_8"), sent)
    }

    @Test
    fun responsesGoToTheResultSink() {
        val calls = mutableListOf<List<Any?>>()
        val callback = MultiplexCallback(0, object : ResultSink {
            override fun succeed(result: Any?) { calls += listOf(result) }
            override fun fail(code: String?, message: String, details: Any?) { calls += listOf(code, message, details) }
        })
        // Success passes true to succeed, and failure passes a null code, the status as text and
        // the response message.
        callback.onSuccess(OTResponse(200, "ok"))
        callback.onFailure(OTResponse(404, "missing"))
        assertEquals(listOf(listOf(true), listOf(null, "404", "missing")), calls)
    }

    @Test
    fun loadAnnotationFlagsOnlyTheMarker() {
        val holder = BooleanHolder()
        val callback = MultiplexCallback(0, holder)
        val source = object : SourceInfo {}
        // Only the MARKER class id sets the holder, and both calls return null.
        assertNull(callback.loadAnnotation(ClassIdentifier("other/Annotation"), source))
        assertFalse(holder.value)
        assertNull(callback.loadAnnotation(ClassIdentifier(MetadataIds.MARKER.name), source))
        assertTrue(holder.value)
    }

    @Test
    fun eachKindGetsTheTargetItsDecoderReads() {
        val registry = object : LoaderRegistry {}
        val counted = MultiplexCallback(11)
        assertSame(counted.target as LoaderCache, (counted.createDecoder(registry) as CountedLoader).cache)
        val streams = MultiplexCallback(14)
        assertSame(streams.target, (streams.createDecoder(registry) as StreamLoader).holder)
        val resources = context.resources
        assertSame(resources, (MultiplexCallback(12, resources).createDecoder(registry) as ResourceLoader).resources)
    }
}
