/*
 * Declares a type that exposes only its type constructor.
 */
package app.refine

import descriptors.TypeConstructor

/**
 * A type, such as one supertype of a class.
 */
fun interface TypeModel {
    fun constructorRef(): TypeConstructor
}
