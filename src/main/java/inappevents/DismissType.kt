/*
 * Only one value exists, so every reported dismissal carries AUTO.
 */
package inappevents

/**
 * Why an in-app message went away; AUTO is a dismissal by the app rather than the user.
 */
enum class DismissType {
    AUTO,
}
