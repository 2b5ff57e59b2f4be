/*
 * A Loader that keeps the CompositeHolder it was built with, which the tests read back as holder.
 */
package streamloaders

import loaders.Loader
import shared.CompositeHolder

class StreamLoader(val holder: CompositeHolder) : Loader
