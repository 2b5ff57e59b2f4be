/*
 * A classifier that can also return the type constructor it declares.
 */
package descriptors

interface ClassDecl : ClassifierDecl {
    fun typeConstructor(): TypeConstructor
}
