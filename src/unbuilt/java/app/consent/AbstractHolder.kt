/*
 * Wraps one value, chosen by the constructor, in the single wrapped field and implements many
 * interfaces over it. Each method casts wrapped to the type it needs, so an instance supports only
 * the methods that match how it was built; any other call fails with ClassCastException. The
 * integer constructor picks a container for the pooling (release), identity tracking (setTracked)
 * or string collection (onValue, onEnd) roles. Null checks on annotations and types report through
 * two companion helpers that always throw. Subclasses supply the abstract hooks, including the
 * first-added and last-removed callbacks and the collected values.
 */
package app.consent

import android.content.Context
import android.net.http.SslCertificate
import android.view.View
import annotations.AnnotationList
import annotations.HasAnnotations
import bridge.ApiRegistrar
import cache.PooledItem
import checks.Guard
import encoding.CharTable
import fragment.EffectOperation
import fragment.ViewState
import literals.ClassValue
import loading.BooleanPreference
import loading.LoaderRegistry
import loading.LoaderSource
import loading.LoaderVariant
import loading.SourceLoader
import names.ClassRef
import names.NameRef
import settings.SettingsStore
import state.StateEntry
import state.StateHolder
import state.StateMap
import timing.Clock
import types.TypeRef
import types.TypedValue
import ui.ViewDelegate
import visitor.ArgumentVisitor
import visitor.NestedVisitor
import java.security.GeneralSecurityException
import java.security.cert.X509Certificate
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.IdentityHashMap

abstract class AbstractHolder :
    ring_buffer_t,
    ArgumentVisitor,
    TypedValue,
    StateHolder,
    BooleanPreference,
    HasAnnotations {
    /**
     * Set once by whichever constructor ran and never reassigned; its runtime type decides which
     * methods work.
     */
    @JvmField
    val wrapped: Any?

    constructor(value: Any?) {
        wrapped = value
    }

    constructor(service: Service) {
        Guard.requireNonNull(service)
        wrapped = service
    }

    /**
     * A null list makes throwAnnotationsError(0) throw IllegalArgumentException naming the
     * annotations parameter, so the field is never set to null here.
     */
    constructor(annotations: AnnotationList?) {
        if (annotations == null) {
            throwAnnotationsError(0)
            throw NullPointerException()
        }
        wrapped = annotations
    }

    /**
     * A null type makes throwTypeError(0) throw IllegalArgumentException naming the receiverType
     * parameter.
     */
    constructor(type: TypeRef?) {
        if (type == null) {
            throwTypeError(0)
            throw NullPointerException()
        }
        wrapped = type
    }

    /**
     * 9 gives a deque pool for release, 10 an identity set for setTracked, 11 a StateMap, and any
     * other value an ArrayList for onValue and onEnd.
     */
    constructor(variant: Int) {
        when (variant) {
            9 -> {
                val chars = CharTable.CHARS
                wrapped = ArrayDeque<Any?>(20)
            }
            // The set compares elements by reference, so two equal but distinct objects are
            // tracked as separate entries.
            10 -> wrapped = Collections.newSetFromMap(IdentityHashMap<Any?, Boolean>())
            11 -> wrapped = StateMap()
            else -> wrapped = ArrayList<Any?>()
        }
    }

    constructor(operation: EffectOperation) {
        wrapped = operation
    }

    constructor(pigeonRegistrar: ApiRegistrar) {
        wrapped = pigeonRegistrar
    }

    /**
     * Always throws NullPointerException, as do getMonitor, getSettings, getDispatcher and
     * getClock.
     */
    override fun getContext(): Context =
        throw NullPointerException()

    override fun onEnumValue(
        classRef: ClassRef,
        name: NameRef,
    ) {}

    override fun onAnnotation(classRef: ClassRef): NestedVisitor? =
        null

    override fun getMonitor(): Monitor =
        throw NullPointerException()

    /**
     * Passes every string collected by onValue to onValues in insertion order; wrapped must be the
     * ArrayList from the integer constructor.
     */
    override fun onEnd() {
        onValues(
            (wrapped as ArrayList<String>).toTypedArray(),
        )
    }

    /**
     * Returns false only when the view's current state differs from the operation's final state
     * and one of the two is VISIBLE. Example: a GONE view with final state VISIBLE gives false,
     * and an INVISIBLE view with final state GONE gives true.
     */
    open fun isViewStateSettled(): Boolean {
        val d = wrapped as EffectOperation
        val view = d.fragment.view
        val viewState =
            if (view != null) {
                // A fully transparent view that is VISIBLE is treated as INVISIBLE.
                if (view.alpha == 0f && view.visibility == View.VISIBLE) {
                    ViewState.INVISIBLE
                } else {
                    when (view.visibility) {
                        View.VISIBLE -> {
                            ViewState.VISIBLE
                        }

                        View.INVISIBLE -> {
                            ViewState.INVISIBLE
                        }

                        View.GONE -> {
                            ViewState.GONE
                        }

                        else -> {
                            throw IllegalArgumentException(
                                "Unknown visibility " +
                                    view.visibility,
                            )
                        }
                    }
                }
            } else {
                // A fragment with no view gives a null state, which is never VISIBLE, so this
                // returns false only when the final state is VISIBLE.
                null
            }
        val finalState = d.finalState
        return if (viewState != finalState &&
            (
                viewState == ViewState.VISIBLE ||
                    finalState == ViewState.VISIBLE
            )
        ) {
            false
        } else {
            true
        }
    }

    open fun getAttributes(): Map<*, *> =
        Collections.emptyMap<Any?, Any?>()

    // Keeps at most 20 released items for reuse.
    open fun release(item: PooledItem) {
        // Needs the deque from integer variant 9; any item released while 20 are held is not
        // stored.
        val d = wrapped as ArrayDeque<Any?>
        if (d.size < 20) {
            d.offer(item)
        }
    }

    /**
     * Values that are not strings are ignored; wrapped must be the ArrayList.
     */
    override fun onValue(value: Any?) {
        if (value is String) {
            (wrapped as ArrayList<Any?>).add(value)
        }
    }

    /**
     * Returns the wrapped list, and a null wrapped value makes throwAnnotationsError(1) throw
     * IllegalStateException.
     */
    override fun getAnnotations(): AnnotationList {
        val annotations = wrapped as AnnotationList?
        if (annotations == null) {
            throwAnnotationsError(1)
            throw NullPointerException()
        }
        return annotations
    }

    /**
     * Same contract as getAnnotations, throwing through throwTypeError(1) on a null wrapped value.
     */
    override fun getType(): TypeRef {
        val type = wrapped as TypeRef?
        if (type == null) {
            throwTypeError(1)
            throw NullPointerException()
        }
        return type
    }

    override fun getSettings(): SettingsStore =
        throw NullPointerException()

    /**
     * Adds or removes elem in the identity set, using the size from before the change to fire the
     * hooks. Example: adding to an empty set calls onFirstAdded, and removing the only element
     * calls onLastRemoved.
     */
    open fun setTracked(
        elem: Any?,
        isKnownVisible: Boolean,
    ) {
        val d = wrapped as MutableSet<Any?>
        val size = d.size
        if (isKnownVisible) {
            d.add(elem)
            if (size == 0) {
                onFirstAdded()
            }
        } else if (d.remove(elem)) {
            if (size == 1) {
                onLastRemoved()
            }
        }
    }

    override fun getDispatcher(): Dispatcher =
        throw NullPointerException()

    override fun onClassLiteral(value: ClassValue) {}

    override fun getClock(): Clock =
        throw NullPointerException()

    open fun dispatch() {
        // The dispatcher passes Service.checkInitialized before dispatch is called; wrapped must
        // be a Service.
        val dispatcher = (wrapped as Service).dispatcher
        Service.checkInitialized(dispatcher)
        dispatcher.dispatch()
    }

    override fun createLoader(registry: LoaderRegistry): SourceLoader =
        LoaderVariant(2, wrapped as LoaderSource)

    abstract fun buildKey(singleList: com.google.crypto.tink.shaded.protobuf.a_2): com.google.crypto.tink.shaded.protobuf.a_2

    abstract fun createEntry(): StateEntry

    abstract fun createDelegate(context: Context): ViewDelegate

    abstract fun toX509Certificate(value: SslCertificate): X509Certificate

    abstract fun onFirstAdded()

    abstract fun onLastRemoved()

    @Throws(com.google.crypto.tink.shaded.protobuf.B_2::class)
    abstract fun parseFormat(data: com.google.crypto.tink.shaded.protobuf.h_2): com.google.crypto.tink.shaded.protobuf.a_2

    abstract fun report(
        e: Long,
        feature: Int,
    )

    @Throws(GeneralSecurityException::class)
    abstract fun validateFormat(interestingAttributes: com.google.crypto.tink.shaded.protobuf.a_2)

    abstract fun onValues(values: Array<String>)

    companion object {
        // Always throws. Cases 1 and 2 give IllegalStateException for a method returning null
        // (getType and getOriginal); any other value gives IllegalArgumentException for the
        // receiverType constructor argument.
        @JvmStatic
        fun throwTypeError(i: Int) {
            val format: String
            format = if (i == 1 || i == 2) {
                "@NotNull method %s.%s must not return null"
            } else {
                "Argument for @NotNull parameter '%s' of %s.%s must not be null"
            }

            val args = arrayOfNulls<Any>(if (i == 1 || i == 2) 2 else 3)
            if (i == 1 || i == 2) {
                args[0] = "kotlin/reflect/jvm/internal/impl/resolve/scopes/receivers/AbstractReceiverValue"
            } else {
                args[0] = "receiverType"
            }
            when (i) {
                1 -> {
                    args[1] = "getType"
                }
                2 -> {
                    args[1] = "getOriginal"
                }
                else -> {
                    args[1] = "kotlin/reflect/jvm/internal/impl/resolve/scopes/receivers/AbstractReceiverValue"
                }
            }

            if (i != 1 && i != 2) {
                args[2] = "<init>"
            }

            // Example: i = 1 gives "@NotNull method …AbstractReceiverValue.getType must not return
            // null".
            throw if (i == 1 || i == 2) {
                IllegalStateException(String.format(format, *args))
            } else {
                IllegalArgumentException(String.format(format, *args))
            }
        }

        @JvmStatic
        fun throwAnnotationsError(i: Int) {
            val format: String
            format = if (i == 1) {
                "@NotNull method %s.%s must not return null"
            } else {
                "Argument for @NotNull parameter '%s' of %s.%s must not be null"
            }

            val args = arrayOfNulls<Any>(if (i != 1) 3 else 2)
            if (i == 1) {
                args[0] = "kotlin/reflect/jvm/internal/impl/descriptors/annotations/AnnotatedImpl"
            } else {
                args[0] = "annotations"
            }
            if (i == 1) {
                args[1] = "getAnnotations"
            } else {
                args[1] = "kotlin/reflect/jvm/internal/impl/descriptors/annotations/AnnotatedImpl"
            }

            if (i != 1) {
                args[2] = "<init>"
            }

            throw if (i == 1) {
                IllegalStateException(String.format(format, *args))
            } else {
                IllegalArgumentException(String.format(format, *args))
            }
        }
    }
}
