package names

/**
 * Identifies a class by its name, such as "package/Outer.Inner".
 */
data class ClassIdentifier(val name: String)
