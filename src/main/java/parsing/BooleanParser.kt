/*
 * No trimming is done, so " true" with a leading space parses as false.
 */
package parsing

object BooleanParser {
    /** "true" in any case is true; anything else, null included, is false. */
    @JvmStatic
    fun parse(value: String?): Boolean = value.toBoolean()
}
