/*
 * A marker type with no members that is handed to MenuCallback.
 */
package menu

interface MenuModel
