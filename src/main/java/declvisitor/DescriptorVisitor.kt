/*
 * Has one method per declaration kind. Each method gets the caller's data value, which may be
 * null, and must return a non-null result.
 */
package declvisitor

import descriptors.FunctionDecl
import propdesc.AccessorDecl
import propdesc.AliasDecl
import propdesc.PropertyDecl
import propdesc.SetterDecl

interface DescriptorVisitor {
    fun createPropertyDescriptor(descriptor: PropertyDecl, data: Any?): Any

    fun createDescriptor(descriptor: FunctionDecl, data: Any?): Any

    fun visitPropertySetter(descriptor: SetterDecl, data: Any?): Any

    fun visitFunction(descriptor: AccessorDecl, data: Any?): Any

    fun visitTypeAlias(descriptor: AliasDecl, data: Any?): Any
}
