/*
 * As a fun interface, it can be implemented by a single lambda that supplies original().
 */
package descriptors

/**
 * A declaration that names a type: a class, or another classifier such as a type parameter.
 */
fun interface ClassifierDecl {
    fun original(): ClassifierDecl
}
