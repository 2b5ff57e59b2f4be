package drm

/** Told about the events of a session. */
interface SessionListener
