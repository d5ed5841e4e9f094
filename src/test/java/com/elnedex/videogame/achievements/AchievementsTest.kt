/*
 * Robolectric tests of achievement awards against the stub server. setUp resets the shared state,
 * empties the two Paper books used for awards, and creates an anonymous online account. Each test
 * then drives real screens, waits until the award comes back from achievements_get.php, and opens
 * AchievementDisplayActivity to check colours and progress. The tall screen qualifier gives the
 * list room to lay out its rows, so textView can find them in the view tree. The helpers find
 * views by text, rebind one holder to mimic scrolling, and call the server directly.
 */
package com.elnedex.videogame.achievements

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.await
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.main.MainActivity
import com.elnedex.videogame.settings.CellDataActivity
import com.elnedex.videogame.settings.CustomizeDataFieldsActivity
import com.elnedex.videogame.settings.DefaultFieldDataActivity
import com.elnedex.videogame.settings.ThemesActivity
import com.elnedex.videogame.settings.TitleFormatActivity
import com.elnedex.videogame.waitUntil
import io.paperdb.Paper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config as RobolectricConfig

/** Awards through the screens that earn them, storage on the server, and the achievements screen. */
@RunWith(RobolectricTestRunner::class)
@RobolectricConfig(qualifiers = "w360dp-h3000dp")
class AchievementsTest {

    @Before
    fun setUp() {
        TestServer.reset()
        val app = RuntimeEnvironment.getApplication()
        // Emptied so awards or viewed screens from an earlier test in the same process do not
        // carry over.
        listOf("achievements", "settings_items_viewed").forEach { Paper.book(it).destroy() }
        Config.displayName = "Video Games"
        runBlocking {
            Network.onlineCheck(app, false)
            User.createAccount(app)
        }
    }

    @Test
    fun viewingEverySettingsScreenAwardsExploreSettings() {
        // Config is loaded before any settings screen opens.
        await { Config.setupApp(RuntimeEnvironment.getApplication()) }
        val screens = listOf(ThemesActivity::class.java, CellDataActivity::class.java, CustomizeDataFieldsActivity::class.java,
            DefaultFieldDataActivity::class.java, TitleFormatActivity::class.java)
        // All five settings screens are opened in turn. The alert is expected on the last one,
        // which completes the set.
        val last = screens.map { Robolectric.buildActivity(it).setup().get() }.last()
        assertEquals("Explorer", last.window.decorView.findViewById<TextView>(R.id.tv_title_achiev_alert)?.text)
        // The award reaches the server in the background, hence the wait.
        waitUntil("stored on the server") { "explore_settings" in serverAchievements() }

        val screen = Robolectric.buildActivity(AchievementDisplayActivity::class.java).setup().get()
        val unearned = screen.getColor(R.color.achievement_unearned_text)
        assertNotEquals(unearned, textView(screen, "Explorer")!!.currentTextColor)
        assertEquals(unearned, textView(screen, "Regular")!!.currentTextColor)
        // Rebinding a holder from an unearned title to an earned one must not leave the unearned
        // colour behind.
        assertNotEquals(unearned, reused(screen, "Regular", "Explorer").findViewById<TextView>(R.id.tv_title_achiev_simple).currentTextColor)
    }

    @Test
    fun startWithTenItemsEarnsSavedTenItemsAndShowsProgress() {
        // Ten items are saved straight through the server before the app starts, so the award can
        // only come from starting MainActivity.
        repeat(10) { n ->
            call("save_item_v2.php", mapOf("user" to User.user, "user_id" to User.user_id, "table_prefix" to "videogame",
                "display_name" to "Video Games", "title" to "Game $n"))
        }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The comparison is with an exact list, so any other award would fail the test.
        waitUntil("the award on the server") { serverAchievements() == listOf("saved_10_items") }

        val screen = Robolectric.buildActivity(AchievementDisplayActivity::class.java).setup().get()
        // A completed achievement hides its progress bar.
        assertEquals(View.GONE, row(screen, "10 Items").findViewById<View>(R.id.pb_achiev_progress).visibility)
        assertEquals("10 / 25", row(screen, "25 Items").findViewById<TextView>(R.id.tv_progress_achiev_progress).text)
        assertEquals("0 / 5", row(screen, "Wish Maker").findViewById<TextView>(R.id.tv_progress_achiev_progress).text)
        // The 25 Items holder rebound to 10 Items must take 10 Items' description colour, not keep
        // the one from its first binding.
        assertEquals(row(screen, "10 Items").findViewById<TextView>(R.id.tv_description_achiev_progress).currentTextColor,
            reused(screen, "25 Items", "10 Items").findViewById<TextView>(R.id.tv_description_achiev_progress).currentTextColor)
    }

    /** A row holder bound to [first], then bound again to [then], as scrolling reuses it. */
    private fun reused(screen: Activity, first: String, then: String): View {
        val list = screen.findViewById<RecyclerView>(R.id.rv_achievement_display)
        val adapter = list.adapter as AchievementRecyclerAdapter
        // The holder is created with the first title's view type, so both titles must share that
        // type.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(adapter.items.indexOfFirst { it.title == first }))
        listOf(first, then).forEach { title -> adapter.onBindViewHolder(holder, adapter.items.indexOfFirst { it.title == title }) }
        return holder.itemView
    }

    /**
     * Assumes the title TextView sits two levels below the row's root view.
     */
    private fun row(screen: Activity, title: String): View = textView(screen, title)!!.parent.parent as View

    private fun textView(screen: Activity, text: String): TextView? {
        fun find(view: View): TextView? {
            if (view is TextView && view.text.toString() == text) return view
            // Depth-first search that returns the first TextView whose text matches exactly.
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        return find(screen.window.decorView)
    }

    /**
     * Each server entry's "achievement" field, in the server's order.
     */
    private fun serverAchievements(): List<String> =
        call("achievements_get.php", mapOf("user_id" to User.user_id))["achievements"].asMapList().map { it["achievement"].toString() }

    private fun call(path: String, params: Map<String, Any?>) = runBlocking { Network.callServer("${Constants.url}/$path", params) }
}
