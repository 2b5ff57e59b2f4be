/*
 * Access order is on, so get refreshes an entry. For example, with maxSize 2, putting a and b,
 * getting a, then putting c drops b. With maxSize 0, each new entry is dropped at once.
 */
package loaders

/**
 * Keeps at most maxSize entries, dropping the least recently used first.
 */
class LoaderCache(private val maxSize: Int) : LinkedHashMap<Any, Any?>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any, Any?>): Boolean = size > maxSize
}
