/*
 * Robolectric tests of DatabaseItemSelectActivity's filtering and sorting against TestServer data.
 * One sets filters on two fields before the screen opens. The other hands items in through
 * Helper.passedItems and sorts them by genre. Both set Config values, which are global, before
 * building the activity, and both read picker.listItems, where section headers are rows of type
 * HEADER.
 */
package com.elnedex.videogame.dbsearch

import android.content.Intent
import android.view.View
import com.elnedex.videogame.R
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The item select grid with filters set on two fields: every selected value counts, not only the last field's. */
@RunWith(RobolectricTestRunner::class)
class DatabaseItemSelectFilterTest {

    @Test
    fun filtersOnTwoFieldsKeepItemsMatchingEither() {
        val app = TestServer.newAccount()
        // linkedMapOf keeps the filter order, platform first and then genre.
        Config.dbFilterItems = linkedMapOf("platform" to arrayListOf("Nintendo Switch"), "genre" to arrayListOf("Racing"))

        val picker = Robolectric.buildActivity(DatabaseItemSelectActivity::class.java,
            Intent(app, DatabaseItemSelectActivity::class.java).putExtra("item", """{"title":"Starfall Harbor"}""")).setup().get()
        // The filter indicator turning visible marks the filtered list as ready.
        waitUntil { picker.findViewById<View>(R.id.tv_filter_set).visibility == View.VISIBLE }
        // Config is shared, so the filters are cleared at once; listItems has already been built.
        Config.dbFilterItems = mutableMapOf()
        assertEquals(listOf("Nintendo Switch"), picker.listItems.filter { it.type != RowType.HEADER }.map { it.item["platform"] })
    }

    @Test
    fun itemsWithoutGenreSortUnderNAAndMatchTheNoDataFilter() {
        val app = TestServer.newAccount()
        Config.dbSort = "genre"
        // The picker reads these items when started with fromScan, instead of loading a catalogue
        // item.
        Helper.passedItems = """[{"title":"Rally","genre":["Racing"]},{"title":"Bare","genre":[]}]"""
        val picker = Robolectric.buildActivity(DatabaseItemSelectActivity::class.java,
            Intent(app, DatabaseItemSelectActivity::class.java).putExtra("fromScan", true)).setup().get()
        // Joins each row's header title with its item title, so the header Racing gives Racing and
        // its item gives Rally.
        val rows = { picker.listItems.map { it.headerTitle + (it.item["title"] ?: "") } }
        waitUntil { picker.listItems.isNotEmpty() }
        // The item with an empty genre list goes under an N/A header after Racing.
        assertEquals(listOf("Racing", "Rally", "N/A", "Bare"), rows())
        // no_data is the filter value for items without a genre; filterResults rebuilds the list
        // with it.
        Config.dbFilterItems = mapOf("genre" to arrayListOf("no_data"))
        picker.filterResults()
        assertEquals(listOf("N/A", "Bare"), rows())
    }
}
