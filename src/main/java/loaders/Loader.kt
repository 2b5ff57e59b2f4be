/*
 * A marker type with no members, which the loaders implement.
 */
package loaders

interface Loader
