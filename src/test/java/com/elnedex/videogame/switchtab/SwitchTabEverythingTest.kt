/*
 * Tests the Switch tab of MainActivity against the test server. The cases are switching to a
 * built-in collection, a custom collection's count and long-press delete, and a tap on a custom
 * name followed by a delete that fails because the server no longer has that collection. Each test
 * starts with a new account and waits until the main screen has fields and no text ending in
 * "...". openSwitchTab fetches the counts from the server first, then waits until the fragment
 * holds that many counts and the list has no pending updates. rowOf and texts then find rows
 * through the fragment's listItems, scrolling each position into view.
 */
package com.elnedex.videogame.switchtab

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.StartApp
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.asMap
import com.elnedex.videogame.main.MainActivity
import com.elnedex.videogame.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Switch tab of the Everything build, on the main screen with the server replacement behind it. */
@RunWith(RobolectricTestRunner::class)
class SwitchTabEverythingTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in startWithAnAccount before each test.
     */
    private lateinit var main: MainActivity

    @Before
    fun startWithAnAccount() {
        TestServer.reset()
        Config.displayName = "Video Games"
        CollectionData.isWishlist = false
        runBlocking { User.createAccount(app) }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil(advanceMs = 50) { Config.fieldItems.isNotEmpty() && StartApp.screenTexts(main).none { it.endsWith("...") } }
    }

    @Test
    fun tappingABuiltInCollectionSwitchesToIt() {
        val list = openSwitchTab()
        // The tab opens with its SWITCH header followed by the five built-in collections in
        // alphabetical order.
        assertEquals(listOf("SWITCH", "Books", "Comic Books", "Movies", "Music", "Video Games"), texts(list).take(6))
        // The current collection's row carries the check mark.
        assertEquals("✔", rowOf(list, "Video Games").findViewById<TextView>(R.id.tv_checkmark).text.toString())

        rowOf(list, "Movies").performClick()
        // The wait lasts until both the config type and the toolbar title follow the tapped
        // collection.
        waitUntil(advanceMs = 50) { Config.configType == "movie" && main.findViewById<TextView>(R.id.tb_global_title).text.toString() == "Movies" }
        assertEquals("Movies", Config.displayName)
        // After a switch, the navigation returns to tab 0.
        assertEquals(0, main.binding.navView.currentItem)
    }

    @Test
    fun customCollectionShowsItsCountAndLongPressDeletesIt() {
        val coins = listOf(mapOf("field_name" to "Title", "view" to "text", "column_name" to "title", "sort_order" to 0),
            mapOf("field_name" to "Denomination", "view" to "text", "column_name" to "", "sort_order" to 1))
        call("save_config_custom.php", mapOf("user" to User.user, "display_name" to "Coins", "table_prefix" to "custom", "fields" to coins))
        call("save_item_v2.php", mapOf("user" to User.user, "user_id" to User.user_id, "table_prefix" to "custom",
            "display_name" to "Coins", "wishlist" to 0, "title" to "Penny", "column_2" to "1 cent"))
        // Reloading the app config makes Config aware of the new Coins collection.
        runBlocking { Config.getAppConfig(app) }

        val list = openSwitchTab()
        // The count view becomes visible only once the counts have arrived, so the count is read
        // after that.
        waitUntil(advanceMs = 50) { rowOf(list, "Coins").findViewById<TextView>(R.id.tv_count).visibility == View.VISIBLE }
        assertEquals("1", rowOf(list, "Coins").findViewById<TextView>(R.id.tv_count).text.toString())
        assertTrue(texts(list).containsAll(listOf("MY CUSTOM COLLECTIONS", "Coins", "Create Your Own")))
        // the counts' rebind may hand the custom row's holder to a built-in row, which still offers no menu
        assertFalse(listOf("Books", "Comic Books", "Movies", "Music", "Video Games").any {
            rowOf(list, it).findViewById<TextView>(R.id.tv_collection_switch).performLongClick() })

        rowOf(list, "Coins").findViewById<TextView>(R.id.tv_collection_switch).performLongClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 0 of the menu is Delete, and the next dialog asks for confirmation.
        shadowOf(menu.listView).performItemClick(0) // Delete
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil(advanceMs = 50) { "Coins" !in texts(list) }
        assertFalse("MY CUSTOM COLLECTIONS" in texts(list))
        // Coins must be gone both from the server's configs and from Config.allConfigs.
        assertFalse(serverConfigs().containsKey("Coins"))
        assertFalse(Config.allConfigs.any { it["display_name"] == "Coins" })
    }

    @Test
    fun tapOnACustomNameSwitchesAndAFailedDeleteClosesItsLoader() {
        call("save_config_custom.php", mapOf("user" to User.user, "display_name" to "Coins", "table_prefix" to "custom",
            "fields" to listOf(mapOf("field_name" to "Title", "view" to "text", "column_name" to "title", "sort_order" to 0))))
        runBlocking { Config.getAppConfig(app) }
        val name = rowOf(openSwitchTab(), "Coins").findViewById<TextView>(R.id.tv_collection_switch)
        // A down and an up event at 5 px inside the name are sent to the row, so the row's own
        // touch handling runs, not a direct performClick.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) { // a tap on the name
            (name.parent as View).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, name.left + 5f, name.top + 5f, 0))
        }
        waitUntil(advanceMs = 50) { Config.configType == "custom" && main.findViewById<TextView>(R.id.tb_global_title).text.toString() == "Coins" }

        // removed meanwhile on the server, e.g. from another device: the delete fails
        call("delete_config_custom.php", mapOf("user_id" to User.user_id, "id" to Config.configId))
        rowOf(openSwitchTab(), "Coins").findViewById<TextView>(R.id.tv_collection_switch).performLongClick()
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0) // Delete
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The error must be the only dialog still showing; if the delete's loader stayed open, the
        // list of messages would be longer.
        waitUntil("only the error left", advanceMs = 50) { ShadowDialog.getShownDialogs().filter { it.isShowing }
            .map { it.findViewById<TextView>(android.R.id.message)?.text.toString() } == listOf("Something went wrong when trying to delete this collection, please try again.") }
    }

    private fun openSwitchTab(): RecyclerView {
        // The number of counts the server returns is the size the fragment's collectionCounts must
        // reach.
        val served = call("get_user_collection_counts.php", mapOf("user_id" to User.user_id))["counts"] as List<*>
        main.binding.navView.getChildAt(2).performClick()
        // rows tapped before the counts' rebind is laid out have no adapter position
        waitUntil(advanceMs = 50) { val list = main.findViewById<RecyclerView>(R.id.switchRecyclerView)
            list != null && list.childCount > 0 && !list.hasPendingAdapterUpdates() && switchFragment().collectionCounts.size == served.size }
        return main.findViewById(R.id.switchRecyclerView)
    }

    /** The row showing [name], scrolled into view. */
    private fun rowOf(list: RecyclerView, name: String): View {
        // The position comes from the fragment's listItems, matched on a checked cell with this
        // display name.
        val position = switchFragment().listItems.indexOfFirst { it.type == RowType.CHECKED_CELL && it.displayName == name }
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun switchFragment() = main.supportFragmentManager.fragments.first { it is SwitchFragment } as SwitchFragment

    /** Texts of every row, scrolling down the list. */
    private fun texts(list: RecyclerView): List<String> {
        // Each position is scrolled to and bound in turn. Rows without a holder add nothing, and
        // from each row only the header, collection name and simple title texts are kept, blank
        // ones dropped.
        return (0 until list.adapter!!.itemCount).flatMap { i ->
            list.scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            val row = list.findViewHolderForAdapterPosition(i)?.itemView ?: return@flatMap emptyList<String>()
            listOfNotNull(row.findViewById<TextView>(R.id.tv_title_item_grouped_header), row.findViewById(R.id.tv_collection_switch),
                row.findViewById(R.id.item_simple_text_tv_title)).map { it.text.toString() }.filter { it.isNotBlank() }
        }
    }

    /**
     * Calls the test server at the given path with the params and blocks until the reply comes
     * back.
     */
    private fun call(path: String, params: Map<String, Any?>) = runBlocking { Network.callServer("${Constants.url}/$path", params) }

    /**
     * The configs entry of the server reply is returned as a map; the delete test looks up
     * collections in it by display name.
     */
    private fun serverConfigs(): Map<String, Any> = call("get_configs_and_tiers.php", mapOf("user" to User.user))["configs"].asMap()
}
