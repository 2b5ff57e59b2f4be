package kreflect

import descriptors.FunctionDecl

/**
 * A reflected function of a container.
 */
class FunctionRef(val container: ContainerImpl, val descriptor: FunctionDecl)
