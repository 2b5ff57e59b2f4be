/*
 * Declares an empty marker type for encoder options.
 */
package codec

interface EncodeOptions
