package display

/** A text of an in-app message with its colour. */
data class TextModel(
    val content: String?,
    val color: String?,
)
