/*
 * A single callback class implements many unrelated callback interfaces, and the integer kind
 * together with the object in target decides what each call does. Most methods cast target to the
 * type their role expects, so an instance must be built with a matching target or the cast throws
 * ClassCastException. The secondary constructors pick defaults: a container is stored under kind
 * 10, and kind alone creates a loader cache, composite holder, eight-byte buffer or atomic
 * counter. The setter, accessor and alias visits all route through createDescriptor, while loader,
 * menu, digest, dismissal and consent calls each read target directly.
 */
package app.ui

import android.content.res.Resources
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar

import com.lansano.otpublishers.headless.Internal.Event.ByteArrayPool
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.Response.OTResponse

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicLong

import binaryclass.AnnotationLookup
import binaryclass.ArgumentVisitor
import channels.ResultSink
import codec.DataEncoder
import codec.DigestUpdater
import codec.EncodeOptions
import declvisitor.DescriptorVisitor
import descriptors.ClassDecl
import descriptors.FunctionDecl
import descriptors.NeighborSource
import diskcache.DiskCacheRef
import display.DisplayListener
import encoding.TextEncoding
import engine.CachedResult
import factories.ResultFactory
import headers.MetadataHeaders
import holders.ValuePair
import inapp.DismissListener
import inapp.DisplayLog
import inappevents.DismissType
import inappeventsimpl.DisplayEventsImpl
import javaclasses.ResolvedJavaClass
import kreflect.ContainerImpl
import kreflect.FunctionRef
import kreflect.MutablePropertyNoReceiver
import kreflect.MutablePropertyOneReceiver
import kreflect.MutablePropertyTwoReceivers
import kreflect.PropertyNoReceiver
import kreflect.PropertyOneReceiver
import kreflect.PropertyTwoReceivers
import kreflect.ReflectionError
import loaders.CountedLoader
import loaders.Loader
import loaders.LoaderCache
import loaders.LoaderFactory
import loaders.LoaderRegistry
import loaders.ResourceLoader
import loaders.ResourceOpeners
import menu.MenuCallback
import menu.MenuModel
import metanames.MetadataIds
import names.ClassIdentifier
import propdesc.AccessorDecl
import propdesc.AliasDecl
import propdesc.PropertyDecl
import propdesc.SetterDecl
import reflectcore.ClassResolver
import runtime.BooleanHolder
import shared.CompositeHolder
import sources.SourceInfo
import streamloaders.StreamLoader
import tracing.Tracer
import transport.ClientStream
import transport.StreamState
import work.WorkModel

// Shared callback for many roles; kind selects the behaviour and target holds the role's object.
open class MultiplexCallback(@JvmField val kind: Int, @JvmField var target: Any?) : MenuCallback, ResultFactory, NeighborSource, LoaderFactory, DataEncoder, AnnotationLookup, DigestUpdater, DismissListener, DescriptorVisitor, OTCallback {

	/**
	 * Stores the reflection container under kind 10; the property and function descriptor
	 * factories below cast target back to ContainerImpl.
	 */
	constructor(container: ContainerImpl) : this(10, container)

	/**
	 * Chooses target from kind alone: 11 gets a LoaderCache of 7, 14 a CompositeHolder of 21, 16
	 * an 8-byte buffer that holds exactly one Long for updateDigest, and any other kind an
	 * AtomicLong.
	 */
	constructor(kind: Int) : this(kind, when (kind) {
		11 -> LoaderCache(7)
		14 -> CompositeHolder(21)
		16 -> ByteBuffer.allocate(8)
		else -> AtomicLong()
	})
	/**
	 * The flag is ignored and target starts as null, so it must be assigned before any method that
	 * casts it runs.
	 */
	constructor(kind: Int, flag: Boolean) : this(kind, null)

	/**
	 * Turns each supertype of the given class into a resolved Java class through the resolver held
	 * in target.
	 */
	override fun getSuperClassDescriptors(current: Any): Iterable<*> {
		val owner = target as ClassResolver
		val descriptor = current as ClassDecl
		val collection = descriptor.typeConstructor().supertypes()
		val list = ArrayList<ResolvedJavaClass>()
		for (supertype in collection) {
			val classifier = supertype.constructorRef().declarationDescriptor()
			// A supertype counts only if its classifier's original is a class; a null or non-class
			// classifier, or a class the resolver cannot resolve, is skipped, so the list can be
			// shorter than the supertypes or empty.
			val classDescriptor = classifier?.original() as? ClassDecl
			val resolved = if (classDescriptor != null) owner.resolve(classDescriptor) else null
			if (resolved != null) {
				list.add(resolved)
			}
		}
		return list
	}

	/**
	 * The pair in target must hold a DiskCacheRef as primary and a WorkModel as secondary, or a
	 * cast fails.
	 */
	override fun createCachedResult(): Any {
		val pair = target as ValuePair
		return CachedResult(pair.primary as DiskCacheRef, pair.secondary as WorkModel)
	}

	override fun dismissDialog() {
		val listener = target as DisplayListener
		val messageDisplay = listener.display
		// The auto-dismiss event fires only while a message is showing and a sink is set; the view
		// is removed either way.
		val events = if (messageDisplay.currentMessage != null) messageDisplay.eventSink else null
		if (events != null) {
			(events as DisplayEventsImpl).messageDismissed(DismissType.AUTO)
		}
		val activity = listener.activity
		DisplayLog.log("Dismissing fiam")
		messageDisplay.removeFrom(activity)
		// Clearing the message and sink after removal means a repeated call finds no current
		// message and reports no second dismissal.
		messageDisplay.currentMessage = null
		messageDisplay.eventSink = null
	}

	override fun createPropertyDescriptor(descriptor: PropertyDecl, data: Any?): Any {
		val unit = data as Unit
		val container = target as ContainerImpl
		// Counts the receivers, giving 0, 1 or 2; for example, a property with both an extension
		// and a dispatch receiver counts 2 and gets the two-receiver wrapper.
		val receiverCount = (if (descriptor.extensionReceiver != null) 1 else 0) + (if (descriptor.dispatchReceiver != null) 1 else 0)
		// Mutability picks the mutable or read-only family, and the receiver count picks the
		// wrapper within it.
		return (if (descriptor.isMutable) {
			when (receiverCount) {
				0 -> MutablePropertyNoReceiver(container, descriptor)
				1 -> MutablePropertyOneReceiver(container, descriptor)
				2 -> MutablePropertyTwoReceivers(container, descriptor)
				else -> null
			}
		} else when (receiverCount) {
			0 -> PropertyNoReceiver(container, descriptor)
			1 -> PropertyOneReceiver(container, descriptor)
			2 -> PropertyTwoReceivers(container, descriptor)
			else -> null
		}) ?: throw ReflectionError("Unsupported property: $descriptor")
	}

	/**
	 * Feeds the key bytes first, then the Long as eight big-endian bytes; for example, value 1
	 * adds seven zero bytes followed by 0x01.
	 */
	override fun updateDigest(keyBytes: ByteArray, value: Any?, digest: MessageDigest) {
		val number = value as Long
		digest.update(keyBytes)
		val buffer = target as ByteBuffer
		// The buffer in target is shared by every call, so resetting its position, writing the
		// Long and reading the array happen under its lock; unlocked, two threads could mix their
		// bytes.
		synchronized(buffer) {
			(buffer as Buffer).position(0)
			digest.update(buffer.putLong(number).array())
		}
	}

	override fun onMenuModeChange(menu: MenuModel) {
		// Kind 0 forwards the change to the action menu view's listener when one is set; any other
		// kind treats target as a Toolbar.
		when (kind) {
			0 -> (target as ActionMenuView).W?.onMenuModeChange(menu)
			else -> {
				val toolbar = target as Toolbar
				// Providers are asked to prepare only when the overflow is not reported as
				// showing; a null result counts as not showing.
				if (toolbar.d.V?.isOverflowShowing() != true) {
					for (entry in toolbar.l0.menuProviders) entry.provider.prepareMenu()
				}
			}
		}
	}

	/**
	 * Setters, accessors and aliases also land here, each becoming a FunctionRef on the container
	 * in target; data must be Unit or the cast throws.
	 */
	override fun createDescriptor(descriptor: FunctionDecl, data: Any?): Any {
		val unit = data as Unit
		return FunctionRef(target as ContainerImpl, descriptor)
	}

	override fun visitPropertySetter(descriptor: SetterDecl, data: Any?): Any {
		return createDescriptor(descriptor, data)
	}

	override fun visitFunction(descriptor: AccessorDecl, data: Any?): Any {
		return createDescriptor(descriptor, data)
	}

	/**
	 * Copies the stream into the file in 65536-byte chunks, using a buffer borrowed from the pool
	 * in target.
	 */
	override fun encodeStreamToFile(data: Any?, file: File, options: EncodeOptions): Boolean {
		val stream = data as InputStream
		val pool = target as ByteArrayPool
		val buffer = pool.get(65536, ByteArray::class.java)
		var outputStream: OutputStream? = null
		try {
			outputStream = FileOutputStream(file)
			while (true) {
				val read = stream.read(buffer)
				// Only -1 ends the loop; a zero-byte read writes nothing and reads again.
				if (read == -1) break
				outputStream.write(buffer, 0, read)
			}
			// Closing inside try lets a close failure return false instead of true; the second
			// close in finally then has no further effect.
			outputStream.close()
			return true
		} catch (e: IOException) {
			if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
				Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
			}
			return false
		} finally {
			try {
				outputStream?.close()
			} catch (closeError: IOException) {
			}
			// Returning the buffer in finally keeps the pool balanced on success, failure and
			// thrown exceptions alike.
			pool.put(buffer)
		}
	}

	override fun onMenuItemSelected(menu: MenuModel, item: MenuItem): Boolean {
		when (kind) {
			// For kind 0, the toolbar that owns the listener asks its menu providers in order and
			// returns true at the first one that handles the item; with no listener the result is
			// false.
			0 -> return (target as ActionMenuView).e0?.let { listener ->
				val toolbar = (listener as CompositeHolder).owner as Toolbar
				return toolbar.l0.menuProviders.any { it.provider.handleItem() }
			} ?: false
			else -> return (target as Toolbar).javaClass.let { false }
		}
	}

	override fun visitTypeAlias(descriptor: AliasDecl, data: Any?): Any {
		return createDescriptor(descriptor, data)
	}

	// Writes the request headers inside a trace task; a payload switches the request to a query string.
	open fun sendRequest(headers: MetadataHeaders, payload: ByteArray?) {
		Tracer.startTask()
		try {
			val stream = target as ClientStream
			// The request path is a slash followed by the method's full name.
			var url = "/" + stream.method.fullName
			if (payload != null) {
				stream.useGet = true
				url = url + "?" + TextEncoding.QUERY.encode(payload)
			}
			// Headers are written while holding the stream state's lock, so they do not interleave
			// with other writers of that state.
			synchronized(stream.state.lock) {
				StreamState.sendHeaders(stream.state, headers, url)
			}
		} catch (e: Throwable) {
			try {
				Tracer.impl.javaClass
			} catch (suppressed: Throwable) {
				e.addSuppressed(suppressed)
			}
			throw e
		}
		Tracer.impl.javaClass
	}

	/**
	 * The sink receives no first argument, the response code as text and the message as the
	 * detail.
	 */
	override fun onFailure(response: OTResponse) {
		(target as ResultSink).fail(null, response.responseCode.toString(), response.responseMessage)
	}

	override fun onSuccess(response: OTResponse) {
		(target as ResultSink).succeed(true)
	}

	/**
	 * Sets the flag in target when the marker annotation is seen; returning null for every class
	 * means no arguments are ever visited.
	 */
	override fun loadAnnotation(classId: ClassIdentifier, source: SourceInfo): ArgumentVisitor? {
		if (classId == MetadataIds.MARKER) {
			(target as BooleanHolder).value = true
		}
		return null
	}

	/**
	 * Kind 11 wraps the cache from the kind-only constructor, kind 12 expects Resources in target,
	 * and any other kind reads target as a CompositeHolder; the registry is not used.
	 */
	override fun createDecoder(registry: LoaderRegistry): Loader {
		return when (kind) {
			11 -> CountedLoader(1, target as LoaderCache)
			12 -> ResourceLoader(target as Resources, ResourceOpeners.DEFAULT)
			else -> StreamLoader(target as CompositeHolder)
		}
	}
}
