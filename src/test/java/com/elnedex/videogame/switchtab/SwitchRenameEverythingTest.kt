/*
 * Renames a custom collection named "Cards/Coins" from the Switch tab, then checks that the
 * database file for the old name is gone. The account and collection are created on the server
 * before MainActivity starts. The test then creates the old name's database file itself, opens the
 * Switch tab and waits until the counts are shown. Finally it long-presses the row, picks Change
 * Name, types "Stamps" and confirms. The file name the test uses has "-" where the display name
 * has "/".
 */
package com.elnedex.videogame.switchtab

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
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
import com.elnedex.videogame.main.MainActivity
import com.elnedex.videogame.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Renaming a custom collection whose name holds a "/" from the Switch tab (Everything build). */
@RunWith(RobolectricTestRunner::class)
class SwitchRenameEverythingTest {

    @Test
    fun renameDeletesTheOldNamesDatabaseFile() {
        val app = RuntimeEnvironment.getApplication()
        TestServer.reset()
        Config.displayName = "Video Games"
        CollectionData.isWishlist = false
        runBlocking {
            User.createAccount(app)
            Network.callServer("${Constants.url}/save_config_custom.php", mapOf("user" to User.user, "display_name" to "Cards/Coins",
                "table_prefix" to "custom", "fields" to listOf(mapOf("field_name" to "Title", "view" to "text", "column_name" to "title", "sort_order" to 0))))
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The wait lasts until fields are loaded and no shown text ends in "...".
        waitUntil(advanceMs = 50) { Config.fieldItems.isNotEmpty() && StartApp.screenTexts(main).none { it.endsWith("...") } }
        // the file AppDataBase keeps for that collection
        app.openOrCreateDatabase("Cards-Coins_db", 0, null).close()

        // Navigation child 2 opens the Switch tab.
        main.binding.navView.getChildAt(2).performClick()
        // a row pressed before the counts' rebind is laid out has no adapter position
        waitUntil(advanceMs = 50) { val list = main.findViewById<RecyclerView>(R.id.switchRecyclerView)
            list != null && list.childCount > 0 && !list.hasPendingAdapterUpdates() &&
                main.supportFragmentManager.fragments.any { it is SwitchFragment && it.collectionCounts.isNotEmpty() } }
        val list = main.findViewById<RecyclerView>(R.id.switchRecyclerView)
        val fragment = main.supportFragmentManager.fragments.first { it is SwitchFragment } as SwitchFragment
        // The row's position comes from the fragment's listItems, so the row can be scrolled into
        // view and its holder read.
        val position = fragment.listItems.indexOfFirst { it.type == RowType.CHECKED_CELL && it.displayName == "Cards/Coins" }
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_collection_switch).performLongClick()
        // Item 1 of the long-press menu is Change Name.
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(1) // Change Name
        val nameDialog = ShadowDialog.getLatestDialog() as AlertDialog
        editText(nameDialog.window!!.decorView)!!.setText("Stamps")
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The test waits for the list to show the new name before checking the file, so the rename
        // has finished.
        waitUntil(advanceMs = 50) { fragment.listItems.any { it.displayName == "Stamps" } }
        assertFalse(app.getDatabasePath("Cards-Coins_db").exists())
    }

    /**
     * Returns the first EditText found depth-first, or null if there is none.
     */
    private fun editText(view: View): EditText? {
        if (view is EditText) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) editText(view.getChildAt(i))?.let { return it }
        return null
    }
}
