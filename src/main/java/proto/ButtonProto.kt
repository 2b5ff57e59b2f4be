/*
 * Immutable button message; hasText is how a caller tells an unset text from the empty TextProto
 * that getText returns in its place.
 */
package proto

/** A button message: its colour ("" when unset) and its text, which may be unset. */
data class ButtonProto(
    private val color: String = "",
    private val text: TextProto? = null,
) {
    fun getColor(): String = color

    fun hasText(): Boolean = text != null

    /** The text, or an empty one when unset. */
    fun getText(): TextProto = text ?: TextProto()

    companion object {
        // One shared instance, so every getDefaultInstance call returns the same object.
        private val DEFAULT = ButtonProto()

        /** The button with nothing set. */
        @JvmStatic
        fun getDefaultInstance(): ButtonProto = DEFAULT
    }
}
