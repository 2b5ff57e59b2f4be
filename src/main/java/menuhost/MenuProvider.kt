/*
 * Neither call takes arguments, and only handleItem reports a result back.
 */
package menuhost

/**
 * Adds to a host's menu: prepares it before it shows, and handles a chosen item.
 */
interface MenuProvider {
    fun prepareMenu()

    /**
     * True when the provider handled the item.
     */
    fun handleItem(): Boolean
}
