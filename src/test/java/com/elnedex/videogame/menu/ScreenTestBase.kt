/*
 * Gives the settings screen tests one starting state. Before each test it resets the test server
 * and static app state, creates an account, saves three video game items on the server and runs
 * Config.setupApp, so that CollectionData holds them as it does when the app starts. Subclasses
 * then reach list rows by their text: rowWithText scrolls through the list and binds each row in
 * turn, clickText presses the matching text view in that row, and texts reads what the list shows
 * now. displayed gives each item as a map parsed from its row's JSON.
 */
package com.elnedex.videogame.menu

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.await
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.User
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Shared start of the drawer screen tests: a new account whose collection of three items is set up
 * the way the app starts, and the helpers that work the screens.
 */
abstract class ScreenTestBase {

    @Before
    fun setUp() {
        TestServer.reset()
        Config.displayName = "Video Games"
        CollectionData.isWishlist = false
        User.user = ""
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        await {
            assertTrue(User.createAccount(activity))
            // Each item gets a different platform and year; SettingsScreensTest reads "Alpha
            // Quest" with PC and 2020 in its list subtitle.
            for ((title, platform, year) in listOf(Triple("Alpha Quest", "PC", "2020"),
                    Triple("Apex Rush", "Nintendo Switch", "2010"), Triple("Beacon Run", "PC", "2015"))) {
                Network.callServer(Constants.url + "/save_item_v2.php", mapOf("user" to User.user, "user_id" to User.user_id,
                    "table_prefix" to "videogame", "display_name" to "Video Games", "title" to title,
                    "platform" to platform, "release_year" to year))
            }
            Config.setupApp(activity)
        }
    }

    /** The items of the collection's display list (headers left out), in order. */
    protected fun displayed(): List<Map<String, Any?>> = CollectionData.displayItems
        .filter { it.rowType != RowType.HEADER }.map { ObjectMapper().readValue(it.jsonString) }

    /**
     * A RecyclerView binds holders only for rows that are laid out, so each position is scrolled
     * to and the looper idled before its holder is read. The first row containing the text is
     * returned, and an AssertionError is thrown if no row matches.
     */
    protected fun rowWithText(rv: RecyclerView, text: String): View {
        for (i in 0 until rv.adapter!!.itemCount) {
            rv.scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            val view = rv.findViewHolderForAdapterPosition(i)!!.itemView
            if (textViews(view).any { it.text.toString() == text }) return view
        }
        throw AssertionError("no row $text")
    }

    /** Clicks the check box (or other text view) showing [text]. */
    protected fun clickText(rv: RecyclerView, text: String) =
        textViews(rowWithText(rv, text)).first { it.text.toString() == text }.performClick()

    /**
     * Only the list's attached children are read, so rows scrolled out of view are missing from
     * the result.
     */
    protected fun texts(rv: RecyclerView): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return textViews(rv).map { it.text.toString() }
    }

    private fun textViews(view: View): List<TextView> = (if (view is TextView) listOf(view) else emptyList()) +
        if (view is ViewGroup) (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) } else emptyList()
}
