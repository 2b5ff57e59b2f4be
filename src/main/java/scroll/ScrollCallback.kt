/*
 * Two scroll reports that share x, y and position: one carries a limit flag and the other a total.
 */
package scroll

interface ScrollCallback {
    fun onScrollLimit(x: Int, y: Int, position: Int, atLimit: Boolean)

    fun onScrollProgress(x: Int, y: Int, position: Int, total: Int)
}
