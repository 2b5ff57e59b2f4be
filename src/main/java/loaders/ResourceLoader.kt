/*
 * Holds the Resources and the opener as given, with no behaviour of its own.
 */
package loaders

import android.content.res.Resources

class ResourceLoader(val resources: Resources, val opener: ResourceOpeners) : Loader
