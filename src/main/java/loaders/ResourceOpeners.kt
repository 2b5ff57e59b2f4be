/*
 * DEFAULT is the only opener, so every ResourceLoader uses it.
 */
package loaders

/**
 * How a ResourceLoader opens a resource.
 */
enum class ResourceOpeners {
    DEFAULT,
}
