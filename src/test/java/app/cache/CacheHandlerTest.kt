/*
 * Runs CacheHandler against a real InstanceCache. put fills all four maps the way a registered
 * instance appears, and handle captures the reply. The tests show that kind 0 releases the ids it
 * is given and other kinds clear everything, and that failures come back as three-element lists.
 */
package app.cache

import callbacks.Reply
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CacheHandlerTest {
  private val cache = InstanceCache()

  private fun put(identifier: Long, instance: Any) {
    // The reference uses the cache's queue, so calling enqueue on it reads as if the instance had
    // been collected.
    val reference = IdentityWeakReference(instance, cache.referenceQueue)
    cache.identifiers[instance] = identifier
    cache.weakInstances[identifier] = reference
    cache.referenceIdentifiers[reference] = identifier
    cache.strongInstances[identifier] = instance
  }

  private fun handle(kind: Int, message: Any?): Any? {
    var answer: Any? = null
    // answer keeps the last value passed to the reply, or null if there was no reply.
    CacheHandler(cache, kind).handle(message, Reply { answer = it })
    return answer
  }

  @Test
  fun releaseDestroysADisposableAndDropsItsStrongEntry() {
    var destroyed = 0
    val disposable = Disposable { destroyed++ }
    put(1L, disposable)
    put(2L, "plain")
    // Releasing id 1 runs the destroy callback once and removes only its strong entry, while the
    // weak entry still resolves through getInstance.
    assertEquals(listOf(null), handle(0, listOf(1L)))
    assertEquals(1, destroyed)
    assertEquals(setOf(2L), cache.strongInstances.keys)
    assertSame(disposable, cache.getInstance(1L))
    assertEquals(listOf(null), handle(0, listOf(2L)))
    assertTrue(cache.strongInstances.isEmpty())
  }

  @Test
  fun releaseFirstDropsCollectedInstances() {
    put(1L, Any())
    // With no strong entry and an enqueued reference, the instance counts as collected, and
    // releasing an unrelated id still purges its weak entries.
    cache.strongInstances.remove(1L)
    cache.weakInstances.getValue(1L).enqueue()
    assertEquals(listOf(null), handle(0, listOf(2L)))
    assertTrue(cache.weakInstances.isEmpty())
    assertTrue(cache.referenceIdentifiers.isEmpty())
  }

  @Test
  fun otherKindsClearEveryMap() {
    put(1L, "instance")
    assertEquals(listOf(null), handle(3, null))
    assertTrue(cache.identifiers.isEmpty() && cache.weakInstances.isEmpty())
    assertTrue(cache.strongInstances.isEmpty() && cache.referenceIdentifiers.isEmpty())
  }

  @Test
  fun failuresReplyWithThreeElements() {
    put(1L, Disposable { throw CacheException("busy", "in use", 42) })
    // A CacheException's code, message and details are passed through unchanged as the reply.
    assertEquals(listOf("busy", "in use", 42), handle(0, listOf(1L)))

    put(2L, Disposable { throw IllegalArgumentException("bad", IllegalStateException("root")) })
    val answer = handle(0, listOf(2L)) as List<*>
    // Any other exception gives its simple class name, its toString, and details that contain the
    // cause and the stack trace.
    assertEquals(listOf("IllegalArgumentException", "java.lang.IllegalArgumentException: bad"), answer.take(2))
    val details = answer[2] as String
    assertTrue(details.startsWith("Cause: java.lang.IllegalStateException: root, Stacktrace: java.lang.IllegalArgumentException: bad"))
  }
}
