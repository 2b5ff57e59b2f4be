/*
 * Holds an object weakly while equating and hashing by the referent's identity, so references to
 * one object match as keys.
 */
package app.cache

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

class IdentityWeakReference : WeakReference<Any> {
  val identityHash: Int

  constructor(instance: Any, referenceQueue: ReferenceQueue<Any>?) : super(instance, referenceQueue) {
    // Captured here so hashCode stays stable after the referent is collected.
    identityHash = System.identityHashCode(instance)
  }

  constructor(instance: Any) : super(instance) {
    identityHash = System.identityHashCode(instance)
  }

  override fun equals(other: Any?): Boolean {
    val ref = get()
    // Once cleared, a reference equals only itself.
    return if (ref != null) (other is IdentityWeakReference && other.get() === ref) else other === this
  }

  override fun hashCode(): Int {
    return identityHash
  }
}
