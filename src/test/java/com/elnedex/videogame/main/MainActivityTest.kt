/*
 * Exercises MainActivity's jobs on the single-type build against the test server: first start,
 * reloading, tabs, search, deleting, the value alert, the index bar and the drawer. Each test
 * starts from firstStart, which resets the server and the shared collection state, then waits
 * until an account exists, fields are loaded and no "..." placeholder is on screen. Items are
 * added with seed through the app's own save call, and reload_collection then pulls the account's
 * items into the lists. Assertions poll screen text with waitUntil and confirm server state with
 * get_user_collection through serverTitles.
 */
package com.elnedex.videogame.main

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.StartApp
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.helper.AppDataBase
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.CollectionRow
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.info.InfoActivity
import com.elnedex.videogame.menu.sort.SortTypeActivity
import com.elnedex.videogame.waitUntil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen's jobs, each through MainActivity with the server replacement behind it (Video Games build). */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1200dp")
class MainActivityTest {

    /**
     * Built fresh in firstStart for every test; helpers read from it directly.
     */
    private lateinit var activity: MainActivity

    @Before
    fun firstStart() {
        TestServer.reset()
        // CollectionData is static state shared across tests, so the wishlist flag and both lists
        // are cleared before the activity is built.
        CollectionData.isWishlist = false
        CollectionData.clearCollection()
        CollectionData.clearWishlist()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // "..." is shown while the first load is still running, so its absence means the first
        // screen has settled.
        waitUntil(advanceMs = 50) { User.user.isNotEmpty() && Config.fieldItems.isNotEmpty() && "..." !in texts().joinToString() }
    }

    @Test
    fun firstStartCreatesTheAnonymousAccountAndShowsTheEmptyCollection() {
        assertTrue(User.user.endsWith("@random.com"))
        val login = runBlocking { Network.callServer(Constants.url + "/login.php", mapOf("user" to User.user, "password" to "")) }
        // Both ids are compared as strings, so the check does not depend on whether the server
        // answers with a number or a string.
        assertEquals(User.user_id.toString(), login["user_id"].toString())
        assertEquals("Video Games", activity.findViewById<TextView>(R.id.tb_global_title).text.toString())
        assertEquals(Config.displayName, activity.findViewById<TextView>(R.id.tb_global_title).text.toString())
        assertTrue(activity.findViewById<View>(R.id.btn_log_in).isShown)
    }

    @Test
    fun collectionTabShowsTheServersItems() {
        seed("Alpha Quest", "Beta Racer")
        // one more saved on the server by another device of the account
        runBlocking { Network.callServer(Constants.url + "/save_item_v2.php", mapOf("user" to User.user, "user_id" to User.user_id,
            "table_prefix" to "videogame", "display_name" to "Video Games", "wishlist" to 0, "title" to "Delta Elsewhere")) }
        // Reload must fetch from the server rather than only show local rows, because "Delta
        // Elsewhere" was never saved through this activity.
        activity.menuItemSelected("reload_collection")
        waitUntil(advanceMs = 50) { texts().containsAll(listOf("Alpha Quest", "Beta Racer", "Delta Elsewhere")) }
        assertEquals(setOf("Alpha Quest", "Beta Racer", "Delta Elsewhere"), serverTitles())
    }

    @Test
    fun wishlistTabShowsWishlistItems() {
        seed("Alpha Quest")
        seed("Gamma Wish", wishlist = true)
        activity.menuItemSelected("reload_collection")
        waitUntil(advanceMs = 50) { "Alpha Quest" in texts() }
        // Child 1 of the bottom navigation is the wishlist tab, as the toolbar title checked below
        // confirms.
        activity.binding.navView.getChildAt(1).performClick()
        waitUntil(advanceMs = 50) { "Gamma Wish" in texts() && "Alpha Quest" !in texts() }
        assertEquals(activity.getString(R.string.toolbar_wishlist), activity.findViewById<TextView>(R.id.tb_global_title).text.toString())
        // the More tab of the single-type build has no title and no toolbar actions
        activity.binding.navView.getChildAt(2).performClick()
        // Child 2 is the More tab, which leaves the toolbar title empty.
        waitUntil(advanceMs = 50) { activity.findViewById<TextView>(R.id.tb_global_title).text.isEmpty() }
    }

    @Test
    fun searchNarrowsTheList() {
        seedAndReload()
        activity.findViewById<Toolbar>(R.id.tb_main).menu.findItem(R.id.search).expandActionView()
        // Expanding the search action shows the current search field, which starts as Title.
        assertTrue(activity.findViewById<TextView>(R.id.tv_searchBy).text.startsWith("You are searching by \"Title\""))
        activity.mySearchView.setQuery("Beta", false)
        waitUntil(advanceMs = 50) { "Beta Racer" in texts() && "Alpha Quest" !in texts() }
    }

    @Test
    fun longPressDeleteRemovesTheItemOnServerAndScreen() {
        seedAndReload()
        val list = activity.findViewById<RecyclerView>(R.id.mainRecyclerView)
        // Only rows that are laid out are searched, which works here because the short list fits
        // on the tall screen set by the class qualifiers.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "Alpha Quest" in viewTexts(it) }
        row.performLongClick()
        // Idling the main looper lets the long press put up its confirm dialog before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil(advanceMs = 50) { "Alpha Quest" !in texts() && "Beta Racer" in texts() }
        // The item must be gone from the server too, not only from the list.
        assertEquals(setOf("Beta Racer"), serverTitles())
    }

    @Test
    fun deleteInTheItemViewDropsTheItemAndItsBadgeCount() {
        seedAndReload()
        val list = activity.findViewById<RecyclerView>(R.id.mainRecyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Alpha Quest" in viewTexts(it) }.performClick()
        val open = shadowOf(activity).nextStartedActivity
        val info = Robolectric.buildActivity(InfoActivity::class.java, open).setup().get()
        info.clickedDelete()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { info.isFinishing }
        shadowOf(activity).receiveResult(open, shadowOf(info).resultCode, shadowOf(info).resultIntent)
        // With one of the two items deleted, the collection tab badge should read "1".
        waitUntil(advanceMs = 50) { "Alpha Quest" !in texts() && "1" in viewTexts(activity.binding.navView.getChildAt(0)) }
    }

    @Test
    fun deleteAnsweringAfterTheTabIsLeftStillClosesItsDialog() {
        seed("Gamma Wish", wishlist = true)
        seedAndReload()
        // The collection delete is confirmed and the wishlist tab (1) is opened at once; then the
        // wishlist delete is confirmed and the collection tab (0) is opened.
        deleteThenOpenTab(R.id.mainRecyclerView, "Alpha Quest", 1)
        waitUntil(advanceMs = 50) { "Gamma Wish" in texts() }
        deleteThenOpenTab(R.id.wishlistRecyclerView, "Gamma Wish", 0)
    }

    @Test
    fun collectionValueAlertIsTitledForTheCollection() {
        // The row is written on an IO dispatcher, since Room refuses database access on the main
        // thread by default.
        runBlocking(Dispatchers.IO) { AppDataBase.getInstance(activity).itemDao().insert(
            CollectionRow(1).apply { jsonString = """{"title":"Alpha Quest","estimated_value":"en-US 1999","quantity":"2"}""" }) }
        activity.menuItemSelected("collection_value")
        // The alert's title is built from the display name, here "Video Games".
        waitUntil(advanceMs = 50) { ShadowDialog.getLatestDialog()
            ?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == "Video Games Estimated Value Total" }
    }

    @Test
    fun indexBarStaysHiddenForAShortList() {
        seedAndReload()
        // Two items are not enough for the index bar to be shown.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fastScroller).visibility)
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    fun tappingTheLastIndexLetterScrollsToItsSection() {
        // Eleven titles start with eleven different characters (1 and A to J), which is where the
        // expected childCount of 11 comes from.
        seed("1942 Skies", "Alpha Quest", "Beta Racer", "Cosmic Drift", "Delta Force", "Echo Run", "Frost Bite",
            "Gamma Wish", "Hyper Dash", "Iron Peak", "Jade Trail")
        activity.menuItemSelected("reload_collection")
        val bar = activity.findViewById<ViewGroup>(R.id.fastScroller)
        waitUntil(advanceMs = 50) { bar.isShown && bar.childCount == 11 && bar.height > 0 }
        val j = (0 until bar.childCount).map { bar.getChildAt(it) }.first { "J" in viewTexts(it) }
        // The touch lands at the vertical centre of the "J" child, so the bar resolves it to that
        // letter's section.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, (j.top + j.bottom) / 2f, 0))
        waitUntil(advanceMs = 50) { "Jade Trail" in texts() && "Alpha Quest" !in texts() }
    }

    @Test
    fun drawerOpensWithItsRowsAndRoutesThem() {
        // The toolbar's only ImageButton child is taken to be the navigation button that opens the
        // drawer.
        val toolbar = activity.findViewById<Toolbar>(R.id.tb_main)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The drawer slides in as frames are drawn: draw the window while the looper runs.
        val frame = Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
        // Drawing the decor view on each poll moves the drawer animation forward until the drawer
        // reports itself open.
        waitUntil(advanceMs = 50) { activity.window.decorView.draw(frame); activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START) }
        // The expected row count is the number of "type" keys in the drawer JSON; split returns
        // one more piece than there are matches, hence the minus one.
        val rows = activity.assets.open("menu_drawer_logged_out_single.json").reader().readText().split("\"type\"").size - 1
        assertEquals(rows, activity.binding.navLV.adapter!!.itemCount)
        val drawerTexts = viewTexts(activity.binding.navLV)
        assertTrue(drawerTexts.containsAll(listOf("Log In / Sign Up", "Sort", "Filter")))
        val sort = activity.binding.navLV.let { nav -> (0 until nav.childCount).map { nav.getChildAt(it) }.first { "Sort" in viewTexts(it) } }
        sort.performClick()
        // The Sort row must start SortTypeActivity.
        assertEquals(SortTypeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** Confirms the delete of [title], then opens [tab] before the deletion answers. */
    private fun deleteThenOpenTab(listId: Int, title: String, tab: Int) {
        val list = activity.findViewById<RecyclerView>(listId)
        (0 until list.childCount).map { list.getChildAt(it) }.first { title in viewTexts(it) }.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Exactly one main-looper task runs, so the tab switch below happens before the delete's
        // answer is handled.
        shadowOf(Looper.getMainLooper()).runOneTask()
        activity.binding.navView.getChildAt(tab).performClick()
        // Pending fragment transactions run now, so the tab has changed before the test waits on
        // the dialog.
        activity.supportFragmentManager.executePendingTransactions()
        // Passes once the latest dialog is one other than the confirm and it is not showing.
        waitUntil(advanceMs = 50) { ShadowDialog.getLatestDialog().let { it !== confirm && !it.isShowing } }
    }

    /** Saves items through the app's own save call, as the add flow does. */
    private fun seed(vararg titles: String, wishlist: Boolean = false) =
        titles.forEach { assertEquals("success", StartApp.seed(activity, it, wishlist)) }

    /** Two items saved through the app, then the drawer's reload collection fetches the account's items from the server. */
    private fun seedAndReload() {
        // Seeded items are not shown until reload fetches them from the server.
        seed("Alpha Quest", "Beta Racer")
        activity.menuItemSelected("reload_collection")
        waitUntil(advanceMs = 50) { texts().containsAll(listOf("Alpha Quest", "Beta Racer")) }
    }

    private fun serverTitles(): Set<String> = runBlocking {
        // Only user and display_name are sent, and the titles of the returned items are collected
        // into a set, so their order does not matter.
        Network.callServer(Constants.url + "/get_user_collection.php", mapOf("user" to User.user, "display_name" to Config.displayName))
    }["items"].asMapList().map { it["title"].toString() }.toSet()

    /**
     * StartApp.screenTexts reads the activity's visible texts, which is the source for every
     * texts() check in this class.
     */
    private fun texts() = StartApp.screenTexts(activity)

    /**
     * Walks the view tree depth first and collects the text of every TextView in child order;
     * views that are neither TextViews nor groups add nothing.
     */
    private fun viewTexts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString())
        else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { viewTexts(view.getChildAt(it)) }
        else emptyList()
}
