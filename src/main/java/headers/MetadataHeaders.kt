package headers

/**
 * The headers of a request.
 */
interface MetadataHeaders
