/*
 * Immutable text message whose content and colour are never null.
 */
package proto

/** A text message: its content and colour, "" when unset. */
data class TextProto(
    private val content: String = "",
    private val color: String = "",
) {
    fun getContent(): String = content

    fun getColor(): String = color
}
