/*
 * Each call gets the MenuModel it concerns, and onMenuItemSelected also returns a boolean.
 */
package menu

import android.view.MenuItem

/**
 * Told when a menu item is chosen and when the menu's mode changes.
 */
interface MenuCallback {
    fun onMenuItemSelected(menu: MenuModel, item: MenuItem): Boolean

    fun onMenuModeChange(menu: MenuModel)
}
