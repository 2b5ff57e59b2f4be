/*
 * Each class only holds the container and descriptor it is built with. The mutable classes add
 * nothing beyond their read-only parents, so each can stand wherever its parent is expected.
 */
package kreflect

import propdesc.PropertyDecl

// Reflected properties of a container, by the number of receivers they take (extension and
// dispatch). A mutable property is also a read-only one with the same receivers.

open class PropertyNoReceiver(val container: ContainerImpl, val descriptor: PropertyDecl)

open class PropertyOneReceiver(val container: ContainerImpl, val descriptor: PropertyDecl)

open class PropertyTwoReceivers(val container: ContainerImpl, val descriptor: PropertyDecl)

class MutablePropertyNoReceiver(container: ContainerImpl, descriptor: PropertyDecl) : PropertyNoReceiver(container, descriptor)

class MutablePropertyOneReceiver(container: ContainerImpl, descriptor: PropertyDecl) : PropertyOneReceiver(container, descriptor)

class MutablePropertyTwoReceivers(container: ContainerImpl, descriptor: PropertyDecl) : PropertyTwoReceivers(container, descriptor)
