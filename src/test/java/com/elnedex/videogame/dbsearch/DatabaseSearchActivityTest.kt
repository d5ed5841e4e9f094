/*
 * End-to-end Robolectric test of searching by title, picking a search result, choosing a catalogue
 * item and saving it to the account on TestServer. Each step builds the next activity from the
 * Intent the previous one started, and nextStarted checks that Intent's class. Taps go through
 * tapRow, which measures and lays out the list by hand until the wanted row has a view holder. The
 * save is confirmed by polling the user's collection on the server until the title appears.
 */
package com.elnedex.videogame.dbsearch

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.await
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.workingItem
import com.elnedex.videogame.info.InfoActivity
import com.elnedex.videogame.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DatabaseSearchActivityTest {

    @Test
    fun searchForATitleFindsItAndAddsIt() {
        TestServer.newAccount()
        // A global setting that makes the search match titles.
        Config.dbSearchBy = "title"

        val search = Robolectric.buildActivity(DatabaseSearchActivity::class.java).setup().get()
        // Passing false leaves the query unsubmitted, so the results are awaited from typing
        // alone.
        search.binding.searchView.setQuery("clockwork", false)
        val results = search.binding.databaseSearchRecyclerView
        // The test data gives two results for this query.
        waitUntil("search results") { search.listItems.size == 2 }
        tapRow(results, 0)
        val select = nextStarted(search, DatabaseItemSelectActivity::class.java)

        val picker = Robolectric.buildActivity(DatabaseItemSelectActivity::class.java, select).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.dbItemSelectRecyclerView)
        waitUntil("catalogue items") { picker.listItems.size == 2 }
        tapRow(grid, 1)
        val info = nextStarted(picker, InfoActivity::class.java)
        // workingItem is filled before InfoActivity starts, so the chosen item can be checked
        // here.
        assertEquals("The Clockwork Orchard", workingItem["title"])

        val infoScreen = Robolectric.buildActivity(InfoActivity::class.java, info).setup().get()
        shadowOf(infoScreen).clickMenuItem(R.id.save)
        // The save runs asynchronously, so the server is polled until the title is there.
        waitUntil("saved on the server") { serverTitles().contains("The Clockwork Orchard") }
    }

    private fun tapRow(list: RecyclerView, position: Int) {
        waitUntil("row $position") {
            // Measures with unspecified sizes and lays the list out at 480 by 1600 on every try,
            // since the rows may arrive after the first attempt.
            list.measure(0, 0)
            list.layout(0, 0, 480, 1600)
            list.findViewHolderForAdapterPosition(position) != null
        }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun nextStarted(from: Activity, type: Class<*>): Intent {
        waitUntil("a started screen") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        // Fails the test if the started screen is not the expected one.
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    /**
     * Titles come from toString, so an item without a title shows as null in the list.
     */
    private fun serverTitles(): List<String> = await {
        Network.callServer(Constants.url + "/get_user_collection.php",
            mapOf("user" to User.user, "display_name" to Config.displayName))["items"].asMapList()
            .map { it["title"].toString() }
    }
}
