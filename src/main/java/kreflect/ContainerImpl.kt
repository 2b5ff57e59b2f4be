package kreflect

/**
 * The class or package whose members are reflected.
 */
interface ContainerImpl
