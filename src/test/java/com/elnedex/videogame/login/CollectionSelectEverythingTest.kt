/*
 * Runs the multi-collection build's first start with every saved config cleared. MainActivity has
 * to launch the collection picker, and the picker has to list its five collections. The test picks
 * the third one (Movies) and takes the intent the picker starts. Fed back into MainActivity
 * through newIntent, that intent should switch the app's config to the movie collection.
 */
package com.elnedex.videogame.login

import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.main.MainActivity
import com.elnedex.videogame.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Needs the Everything build (-Dapp.type=Everything). */
@RunWith(RobolectricTestRunner::class)
class CollectionSelectEverythingTest {

    @Test
    fun firstStartShowsCollectionListAndPickOpensIt() {
        TestServer.reset()
        // With allConfigs emptied, MainActivity has no collection chosen and must start the
        // picker, which is the first started activity read below.
        Config.allConfigs.clear()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()

        val selectIntent = shadowOf(main.get()).nextStartedActivity
        val select = Robolectric.buildActivity(CollectionSelectActivity::class.java, selectIntent).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.rv_collection_select)
        // The picker fills its list after setup, so the test waits for both an adapter and at
        // least one laid-out child.
        waitUntil { list.adapter != null && list.childCount > 0 }
        val titles = list.children.mapNotNull { it.findViewById<TextView>(R.id.tv_title_collection_select) }.toList()
        // Only children that hold the title view are kept, so any other row type is skipped and
        // the order matches the alphabetical list expected here.
        assertEquals(listOf("Books", "Comic Books", "Movies", "Music", "Video Games"), titles.map { it.text.toString() })

        (titles[2].parent as android.view.View).performClick()
        // The pick starts its activity asynchronously, so the test peeks without consuming the
        // intent until one is queued.
        waitUntil { shadowOf(select).peekNextStartedActivity() != null }
        val back = shadowOf(select).nextStartedActivity
        // The returned intent must carry request code 2027 for MainActivity to act on it.
        assertEquals(2027, back.getIntExtra("request", 0))
        assertTrue(User.user.endsWith("@random.com"))

        // Pausing and resuming after newIntent runs the activity through the lifecycle steps where
        // it handles the new intent.
        main.newIntent(back).pause().resume()
        waitUntil { Config.configType == "movie" }
        assertEquals("Movies", Config.displayName)
    }
}
