/*
 * Tests the drawer's layout, sort and filter screens on top of ScreenTestBase, whose three-item
 * collection supplies the displayed titles. Each test builds the screen straight from an intent,
 * with no MainActivity in front of it. It clicks rows found by their text, and where a chooser
 * activity is involved it passes the chooser's result back by hand. It then checks the request
 * code the screen returns and the order or contents of displayed(). Filtering goes through the
 * shared Config.filterItems and CollectionData.applyFilters, and the composer test inserts its own
 * rows before filtering.
 */
package com.elnedex.videogame.menu

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.await
import com.elnedex.videogame.helper.AppDataBase
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.CollectionRow
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.menu.filter.FilterActivity
import com.elnedex.videogame.menu.filter.FilterItemSelectActivity
import com.elnedex.videogame.menu.sort.SortTypeActivity
import com.elnedex.videogame.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The drawer's layout, sort and filter screens on a collection of three items. */
@RunWith(RobolectricTestRunner::class)
class DrawerScreensTest : ScreenTestBase() {

    @Test
    fun layoutSwitchesTheListToAGrid() {
        val layout = Robolectric.buildActivity(LayoutActivity::class.java).setup().get()
        // Extended List is the starting layout, so the switch is seen as a change of
        // Config.collectionLayout.
        assertEquals("Extended List", Config.collectionLayout)
        layout.findViewById<View>(R.id.radioButton3).performClick()
        assertEquals("Grid", Config.collectionLayout)
        // The layout screen returns request code 2028 as soon as a choice is made, without being
        // closed first.
        assertEquals(2028, shadowOf(layout).resultIntent.getIntExtra("request", 0))
    }

    @Test
    fun sortByAnotherFieldReordersTheList() {
        // Before sorting, the three titles are in alphabetical order.
        assertEquals(listOf("Alpha Quest", "Apex Rush", "Beacon Run"), displayed().map { it["title"] })
        val sort = Robolectric.buildActivity(SortTypeActivity::class.java).setup().get()
        rowWithText(sort.findViewById(R.id.rv_sort_type), "Sort By").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's entries are read by name, so the click below does not depend on where
        // "Release Year" sits in the list.
        val names = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        shadowOf(dialog.listView).performItemClick(names.indexOf("Release Year"))
        // Going back is what finishes the sort screen and sets its result.
        sort.onBackPressed()
        waitUntil { sort.isFinishing }

        assertEquals(2018, shadowOf(sort).resultIntent.getIntExtra("request", 0))
        // Sorting by Release Year moves Apex Rush ahead of Alpha Quest and leaves Beacon Run last.
        assertEquals(listOf("Apex Rush", "Alpha Quest", "Beacon Run"), displayed().map { it["title"] })
    }

    @Test
    fun filterShowsOnlyMatchingItemsAndClearingRestoresThem() {
        // The filter screens are opened with fromActivity 2046, the caller value this test uses
        // for them.
        val filter = Robolectric.buildActivity(FilterActivity::class.java, Intent().putExtra("fromActivity", 2046)).setup().get()
        val rv = filter.findViewById<RecyclerView>(R.id.filterRecyclerView)
        rowWithText(rv, "Platform").performClick()
        val intent = shadowOf(filter).nextStartedActivity
        val select = Robolectric.buildActivity(FilterItemSelectActivity::class.java, intent).setup().get()
        // The choices load after setup, so the test waits for listItems.
        waitUntil { select.listItems.isNotEmpty() }
        // The platforms offered are the distinct values in the three items, PC and Nintendo
        // Switch.
        assertEquals(listOf("Nintendo Switch", "PC"), select.listItems.map { it.string })
        clickText(select.findViewById(R.id.rv_filter_select), "PC")
        select.onBackPressed()
        // The chosen platform is delivered to the filter screen as its result, and the screen's
        // row must then show "PC".
        shadowOf(filter).receiveResult(intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertTrue(texts(rv).contains("PC"))
        filter.onBackPressed()
        waitUntil { filter.isFinishing }

        assertEquals(2019, shadowOf(filter).resultIntent.getIntExtra("request", 0))
        // With the PC filter on, Apex Rush is dropped and the other two remain in their original
        // order.
        assertEquals(listOf("Alpha Quest", "Beacon Run"), displayed().map { it["title"] })
        // The main screen's filter banner clears through CollectionData.clearFilters.
        await { CollectionData.clearFilters(filter, false) }
        assertEquals(3, displayed().size)
    }

    @Test
    fun filterByReleaseYearShowsThatYearsItems() {
        val year = Config.fieldItems.first { it.columnName == "release_year" }
        val select = Robolectric.buildActivity(FilterItemSelectActivity::class.java,
            Intent().putExtra("fromActivity", 2046).putExtra("fieldItem", year)).setup().get()
        waitUntil { select.listItems.isNotEmpty() }
        // Picking "2020" and going back stores the choice, which applyFilters then uses.
        clickText(select.findViewById(R.id.rv_filter_select), "2020")
        select.onBackPressed()
        await { CollectionData.applyFilters(false, select) }
        // Only Alpha Quest has release year 2020 among the three items.
        assertEquals(listOf("Alpha Quest"), displayed().map { it["title"] })
    }

    @Test
    fun filterByComposerMatchesTextListsAndNamesOfObjectLists() {
        val app = RuntimeEnvironment.getApplication()
        // The insert, the filter setting and applyFilters all run inside one await, so the filter
        // is applied after the two rows are stored.
        await {
            AppDataBase.getInstance(app).itemDao().insert(
                CollectionRow(901).apply { jsonString = """{"title":"Cosmic Drift","composer":["Yoko"]}""" },
                CollectionRow(902).apply { jsonString = """{"title":"Delta Force","composer":[{"name":"Yoko Kanno"}]}""" })
            Config.filterItems = mapOf("composer" to arrayListOf("Yoko"))
            CollectionData.applyFilters(false, app)
        }
        // The plain string list holding exactly "Yoko" matches, while the object-list row whose
        // name is longer than the filter value is not shown.
        assertEquals(listOf("Cosmic Drift"), displayed().map { it["title"] })
    }
}
