/*
 * Handles a message by releasing one cached instance or emptying all four cache tables, replying
 * with a list. Success replies with a single null, and any throwable becomes a three-element error
 * list instead of propagating.
 */
package app.cache

import android.util.Log
import callbacks.Reply
import messaging.MessageHandler

class CacheHandler(val cache: InstanceCache, val kind: Int) : MessageHandler {
  // kind 0 releases one instance by its identifier; any other kind clears the whole cache
  override fun handle(message: Any?, reply: Reply) {
    when (this.kind) {
      0 -> reply.send(this.release(message))
      else -> reply.send(this.clearAll())
    }
  }

  fun release(message: Any?): List<Any?> {
    // The cast is outside the try, so a wrongly shaped message throws instead of replying.
    val identifier = (message as List<Any?>)[0] as Long
    return try {
      this.cache.releaseCollectedInstances()
      val instance = this.cache.getInstance(identifier)
      if (instance is Disposable) instance.destroy()
      this.cache.strongInstances.remove(identifier)
      listOf(null)
    } catch (error: Throwable) {
      this.errorList(error)
    }
  }

  fun clearAll(): List<Any?> {
    return try {
      this.cache.identifiers.clear()
      this.cache.weakInstances.clear()
      this.cache.strongInstances.clear()
      this.cache.referenceIdentifiers.clear()
      listOf(null)
    } catch (error: Throwable) {
      this.errorList(error)
    }
  }

  fun errorList(error: Throwable): List<Any?> {
    // A CacheException supplies its own code and details; other errors use the class name and a
    // stack trace.
    return if (error is CacheException) listOf(
      error.code,
      error.message,
      error.details
    ) else listOf(
      error.javaClass.simpleName,
      error.toString(),
      "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}"
    )
  }
}
