package display

/** An in-app message action: the url it opens and the button that shows it, each optional. */
data class ActionModel(
    val url: String?,
    val button: ButtonModel?,
)
