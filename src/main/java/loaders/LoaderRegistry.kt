/*
 * A marker type with no members that is passed to LoaderFactory.
 */
package loaders

interface LoaderRegistry
