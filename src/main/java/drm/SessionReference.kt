package drm

import loader.Reference

/** A reference to the session of key, reporting to listener when there is one. */
class SessionReference(
    val key: SessionKey,
    val listener: SessionListener?,
) : Reference
