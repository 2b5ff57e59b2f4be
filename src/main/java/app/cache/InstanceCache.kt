/*
 * Keeps instances by long identifier, along with the reverse mapping from instance to identifier.
 * It purges the entries of garbage-collected instances by draining the reference queue.
 */
package app.cache

import java.lang.ref.ReferenceQueue
import java.util.WeakHashMap

/**
 * Instances by identifier. Each instance is held weakly (weakInstances, with the reverse map
 * referenceIdentifiers) and, until it is released, strongly (strongInstances). A weak reference
 * made with referenceQueue is queued once its instance is collected.
 */
class InstanceCache {
  val identifiers: MutableMap<Any, Long> = WeakHashMap()
  val weakInstances = HashMap<Long, IdentityWeakReference>()
  val strongInstances = HashMap<Long, Any>()
  val referenceIdentifiers = HashMap<IdentityWeakReference, Long>()
  val referenceQueue = ReferenceQueue<Any>()

  // Drops the entries of instances that have been collected.
  fun releaseCollectedInstances() {
    while (true) {
      // poll never blocks and gives null once the queue is empty, which ends the loop.
      val reference = referenceQueue.poll() as IdentityWeakReference? ?: return
      referenceIdentifiers.remove(reference)?.let { weakInstances.remove(it) }
    }
  }

  /**
   * A live weak reference answers first, then a still-held strong entry; an unknown identifier
   * gives null.
   */
  fun getInstance(identifier: Long): Any? = weakInstances[identifier]?.get() ?: strongInstances[identifier]
}
