/*
 * Immutable action message whose url is never null.
 */
package proto

/** An action message: the url it opens, "" when unset. */
data class ActionProto(
    private val url: String = "",
) {
    fun getUrl(): String = url
}
