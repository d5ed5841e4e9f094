// Stand-in for com.aurelhubert:ahbottomnavigation (can't link here): turns a menu resource into
// AHBottomNavigation tabs.
package com.aurelhubert.ahbottomnavigation

import android.app.Activity
import android.view.View
import android.widget.PopupMenu

class AHBottomNavigationAdapter(activity: Activity, menuRes: Int) {
    private val menu = PopupMenu(activity, View(activity)).menu.also {
        activity.menuInflater.inflate(menuRes, it)
    }

    /** Adds one tab per menu item, with the item's title and icon. */
    fun setupWithBottomNavigation(ahBottomNavigation: AHBottomNavigation) {
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            ahBottomNavigation.addItem(AHBottomNavigationItem(menuItem.title?.toString().orEmpty(), menuItem.icon))
        }
    }
}
