package display

/** A button of an in-app message: its text and background colour. */
data class ButtonModel(
    val text: TextModel,
    val color: String?,
)
