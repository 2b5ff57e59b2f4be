/*
 * Declares the single release callback that a cached instance implements.
 */
package app.cache

/**
 * An instance that frees what it holds when the cache releases it.
 */
fun interface Disposable {
  fun destroy()
}
