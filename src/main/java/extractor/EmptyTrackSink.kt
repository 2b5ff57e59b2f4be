package extractor

/** A track sink that keeps nothing. */
class EmptyTrackSink : TrackSink
