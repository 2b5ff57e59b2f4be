/*
 * No equals is defined, so keys compare by identity and DEFAULT matches only itself.
 */
package drm

/** Identifies a session; DEFAULT is the one used when none is given. */
class SessionKey {
    companion object {
        @JvmField
        val DEFAULT = SessionKey()
    }
}
