/*
 * Is told, with no arguments, when a release happens.
 */
package loader

interface ReleaseListener {
    fun onReleased()
}
