/*
 * Marks setter declarations as function declarations and adds no members of its own.
 */
package propdesc

import descriptors.FunctionDecl

interface SetterDecl : FunctionDecl
