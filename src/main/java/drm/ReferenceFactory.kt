/*
 * Builds a Reference for a session key, with an optional listener, or builds a default one.
 */
package drm

import loader.Reference

interface ReferenceFactory {
    fun createReference(key: SessionKey, listener: SessionListener?): Reference

    fun createDefaultReference(): Reference
}
