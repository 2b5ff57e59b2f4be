// Stand-in for the minified kotlin.text class `q` (no served package has it): only its string
// comparison `d` is called. It loads outside Robolectric's sandbox, so it calls no Android code.
package kotlin.text

object q {
    /** True when both strings are equal, case ignored; a null string equals nothing. */
    @JvmStatic
    fun d(value: String?, other: String): Boolean = value.equals(other, ignoreCase = true)
}
