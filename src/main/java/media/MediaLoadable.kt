package media

import loader.Loadable

/** A loadable that loads media. */
interface MediaLoadable : Loadable
