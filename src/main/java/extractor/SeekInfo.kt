package extractor

/** Where a stream can be sought. */
interface SeekInfo
