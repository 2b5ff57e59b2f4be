/*
 * Wraps one MenuProvider for MenuHostHelper's list.
 */
package menuhost

class ProviderEntry(val provider: MenuProvider)
