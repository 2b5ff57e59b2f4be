/*
 * Holds a count and a LoaderCache as given, with no behaviour of its own.
 */
package loaders

class CountedLoader(val count: Int, val cache: LoaderCache) : Loader
