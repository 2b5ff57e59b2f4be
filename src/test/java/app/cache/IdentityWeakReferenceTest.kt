/*
 * Checks that IdentityWeakReference compares referents by identity whatever queue it has, and that
 * a cleared reference keeps its referent's identity hash.
 */
package app.cache

import java.lang.ref.ReferenceQueue
import org.junit.Assert.*
import org.junit.Test

class IdentityWeakReferenceTest {
  @Test
  fun equalityFollowsTheReferentsIdentity() {
    val instance = listOf("a")
    val first = IdentityWeakReference(instance)
    val second = IdentityWeakReference(instance, ReferenceQueue())
    assertEquals(first, second)
    assertEquals(first.hashCode(), second.hashCode())
    // An equal but separate list is a different referent, so the two references are not equal.
    assertNotEquals(first, IdentityWeakReference(listOf("a")))
  }

  @Test
  fun aClearedReferenceEqualsOnlyItself() {
    val instance = Any()
    val first = IdentityWeakReference(instance)
    val second = IdentityWeakReference(instance)
    first.clear()
    assertEquals(first, first)
    // Once cleared, a reference is equal only to itself, and the check fails in both directions.
    assertNotEquals(first, second)
    assertNotEquals(second, first)
    assertEquals(System.identityHashCode(instance), first.hashCode())
  }
}
