/*
 * Unchecked exception carrying an error code, message and details.
 */
package app.cache

class CacheException(
  val code: String,
  override val message: String?,
  val details: Any?,
) : RuntimeException() {}
