/*
 * The two receivers and the mutability flag are what pick a property descriptor's class.
 */
package propdesc

/**
 * A declared property; a receiver is null when the property has none of that kind.
 */
interface PropertyDecl {
    val extensionReceiver: Any?
    val dispatchReceiver: Any?
    val isMutable: Boolean
}
