/*
 * The copy-on-write list lets providers be added or removed while the list is being iterated.
 */
package menuhost

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The menu providers of a host, in the order they were added.
 */
class MenuHostHelper {
    val menuProviders = CopyOnWriteArrayList<ProviderEntry>()
}
