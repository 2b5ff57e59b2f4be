package extractor

/** Receives the samples of one track. */
interface TrackSink
