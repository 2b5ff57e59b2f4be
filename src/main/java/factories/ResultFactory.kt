/*
 * Returns an untyped cached result, which the caller must cast.
 */
package factories

interface ResultFactory {
    fun createCachedResult(): Any
}
