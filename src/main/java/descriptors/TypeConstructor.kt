/*
 * Callers must handle a null declarationDescriptor, while supertypes is never null by its type.
 */
package descriptors

import app.refine.TypeModel

/**
 * What a type is built from: its supertypes and the classifier that declares it, if any.
 */
interface TypeConstructor {
    fun supertypes(): Collection<TypeModel>

    fun declarationDescriptor(): ClassifierDecl?
}
