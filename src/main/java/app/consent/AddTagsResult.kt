/*
 * Declares a single getter that returns a non-null value of any type.
 */
package app.consent

/** A result read on demand; ConsentHelper gives a flag's value. */
interface AddTagsResult {
    fun get(): Any
}
