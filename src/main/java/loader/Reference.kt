package loader

/** A reference to a loaded resource. */
interface Reference
