package com.elnedex.videogame.dbsearch

import android.content.Intent
import android.os.Looper
import android.view.View
import com.elnedex.videogame.R
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.User
import io.paperdb.Paper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The item select grid with filters set on two fields: every selected value counts, not only the last field's. */
@RunWith(RobolectricTestRunner::class)
class DatabaseItemSelectFilterTest {

    @Test
    fun filtersOnTwoFieldsKeepItemsMatchingEither() {
        TestServer.reset()
        val app = RuntimeEnvironment.getApplication()
        Paper.init(app)
        Config.displayName = "Video Games"
        CollectionData.isWishlist = false
        var done = false
        CoroutineScope(Dispatchers.IO).launch {
            Network.onlineCheck(app, false)
            User.createAccount(app)
            Config.setupApp(app)
            done = true
        }
        waitUntil { done }
        Config.dbFilterItems = linkedMapOf("platform" to arrayListOf("Nintendo Switch"), "genre" to arrayListOf("Racing"))

        val picker = Robolectric.buildActivity(DatabaseItemSelectActivity::class.java,
            Intent(app, DatabaseItemSelectActivity::class.java).putExtra("item", """{"title":"Starfall Harbor"}""")).setup().get()
        waitUntil { picker.findViewById<View>(R.id.tv_filter_set).visibility == View.VISIBLE }
        Config.dbFilterItems = mutableMapOf()
        assertEquals(listOf("Nintendo Switch"), picker.listItems.filter { it.type != RowType.HEADER }.map { it.item["platform"] })
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
