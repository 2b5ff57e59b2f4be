/*
 * Builds a Loader from a LoaderRegistry through createDecoder.
 */
package loaders

interface LoaderFactory {
    fun createDecoder(registry: LoaderRegistry): Loader
}
