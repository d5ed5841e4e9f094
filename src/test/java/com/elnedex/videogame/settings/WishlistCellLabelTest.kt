/*
 * Checks that Cell Data, opened while the wishlist tab is showing, reads and writes the wishlist's
 * label slots, and that the main list then draws the wishlist item from them. The test starts
 * MainActivity, waits for an account and fields, saves one wishlist item on the server, reloads
 * and moves to the wishlist tab. It then sets slot 3 to Platform through CellDataSelectActivity,
 * checks the label and the tick on a new select screen, and reloads to find "Platform: PC" on
 * screen.
 */
package com.elnedex.videogame.settings

import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.StartApp
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.main.MainActivity
import com.elnedex.videogame.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Cell Data on the wishlist tab shows, edits and draws the wishlist's own labels, not the collection's. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1200dp")
class WishlistCellLabelTest {

    @Test
    fun wishlistLabelIsShownTickedAndDrawnFromTheWishlistMap() {
        TestServer.reset()
        CollectionData.isWishlist = false
        CollectionData.clearCollection()
        CollectionData.clearWishlist()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // waitUntil moves the looper ahead 50 ms at a time until the condition holds.
        waitUntil(advanceMs = 50) { User.user.isNotEmpty() && Config.fieldItems.isNotEmpty() }
        runBlocking { Network.callServer(Constants.url + "/save_item_v2.php", mapOf("user" to User.user, "user_id" to User.user_id,
            "table_prefix" to "videogame", "display_name" to "Video Games", "wishlist" to 1, "title" to "Gamma Wish", "platform" to "PC")) }
        // The reload fetches the item just saved on the server.
        main.menuItemSelected("reload_collection")
        // Navigation child 1 is the tab this test uses for the wishlist.
        main.binding.navView.getChildAt(1).performClick()
        waitUntil(advanceMs = 50) { "Gamma Wish" in StartApp.screenTexts(main) }

        // The collection shows My Rating in label1; the wishlist has nothing there.
        val cellData = Robolectric.buildActivity(CellDataActivity::class.java).setup().get()
        val slots = cellData.findViewById<RecyclerView>(R.id.cellDataRecyclerView)
        assertEquals("", detail(slots, 3))
        slots.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val pick = shadowOf(cellData).nextStartedActivity
        // The select screen is built from the captured intent, and its result is passed back to
        // Cell Data with receiveResult.
        val select = Robolectric.buildActivity(CellDataSelectActivity::class.java, pick).setup().get()
        checkBox(select, "Platform").performClick()
        shadowOf(cellData).receiveResult(pick, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals("Platform", detail(slots, 3))
        // A second select screen built from the same intent must show the saved choice already
        // ticked.
        val again = Robolectric.buildActivity(CellDataSelectActivity::class.java, pick).setup().get()
        assertEquals(true, checkBox(again, "Platform").isChecked)

        main.menuItemSelected("reload_collection")
        waitUntil(advanceMs = 50) { "Platform: PC" in StartApp.screenTexts(main) }
    }

    /**
     * The list is measured and laid out by hand at 480 by 1600, so the holder at the given
     * position exists before its right-hand detail text is read.
     */
    private fun detail(rv: RecyclerView, position: Int): String {
        shadowOf(Looper.getMainLooper()).idle()
        rv.measure(0, 0)
        rv.layout(0, 0, 480, 1600)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_detail_item_right_detail).text.toString()
    }

    /**
     * The list is laid out 4000 tall so that every row is an attached child, since only attached
     * children are searched. first throws if no check box shows the given text.
     */
    private fun checkBox(select: CellDataSelectActivity, text: String): CheckBox {
        val rv = select.findViewById<RecyclerView>(R.id.rv_cell_data_select)
        rv.measure(0, 0)
        rv.layout(0, 0, 480, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<CheckBox>(R.id.cb_single_select) }.first { it.text == text }
    }
}
