/*
 * Reacts to the search action view opening and closing. On expand, it moves addMenuItem, if
 * present, into the overflow menu, sets and shows the search-by label, and caches the items
 * currently displayed. On collapse, it invalidates the options menu, hides the keyboard, empties
 * the query, clears the cached collection and hides the label.
 */
package com.elnedex.videogame.main

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.elnedex.videogame.helper.CollectionData

class SearchViewExpandListener(private val addMenuItem: MenuItem?, private val activity: MainActivity ) : MenuItem.OnActionExpandListener {
    override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
        addMenuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        activity.setSearchByText()
        activity.binding.tvSearchBy.visibility = View.VISIBLE
        CollectionData.cacheCurrentDisplayItems()
        return true // Return true to expand
    }

    override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
        activity.invalidateOptionsMenu()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.mySearchView.windowToken, 0)
        // Passing false sets the empty query without submitting it as a search.
        activity.mySearchView.setQuery("", false)
        CollectionData.clearCachedCollection()
        activity.binding.tvSearchBy.visibility = View.GONE
        return true // Return true to collapse
    }

}
