/*
 * Returns the super class descriptors of current as an untyped iterable, which the caller must
 * cast.
 */
package descriptors

interface NeighborSource {
    fun getSuperClassDescriptors(current: Any): Iterable<*>
}
