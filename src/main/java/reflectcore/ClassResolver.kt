/*
 * It has a single method, so a lambda can be the resolver, as the tests do.
 */
package reflectcore

import descriptors.ClassDecl
import javaclasses.ResolvedJavaClass

/**
 * Finds the Java class of a class declaration; null when there is none.
 */
fun interface ClassResolver {
    fun resolve(classDecl: ClassDecl): ResolvedJavaClass?
}
