package com.elnedex.videogame.helper

import android.os.Looper
import com.elnedex.videogame.TestServer
import io.paperdb.Paper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's own server calls against the replacement in stubs/. */
@RunWith(RobolectricTestRunner::class)
class ServerRoundTripTest {
    /** Runs a call off the main thread while the main looper serves what it posts there. */
    private fun <T> app(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return runBlocking { job.await() }
    }

    @Test
    fun savedItemComesBackInTheNextDownloadAndCatalogueLookUpsAnswer() {
        TestServer.reset()
        val context = RuntimeEnvironment.getApplication()
        Paper.init(context)
        Config.displayName = "Video Games"
        assertTrue(app { User.createAccount(context) })
        app { Config.setupApp(context) }
        assertEquals("videogame", Config.configType)

        val lookUp = mapOf("table_prefix" to "videogame", "display_name" to "Video Games")
        val unknown = app { Network.callServer("${Constants.url}/get_barcode_count.php", lookUp + ("barcode" to "5010000000998")) }
        assertEquals(0, unknown["barcode_count"].asInt(-1))
        val search = app { DatabaseSearch.search("starfall") }
        assertEquals(1, search.size)

        val known = app { Network.callServer("${Constants.url}/get_barcode_result.php", lookUp + ("barcode" to "5010000000011")) }
        CollectionData.isWishlist = false
        workingItem = known["items"].asMapList()[0].toMutableMap()
        assertEquals("success", app { CollectionData.saveItemToServer(context) })

        // as on another device: an empty local table and a forced refresh
        app { AppDataBase.getInstance(context).itemDao().deleteAll() }
        User.dataTimeStamp = "12345"
        app { CollectionData.getCollection("Video Games", context) }
        val rows = app { AppDataBase.getInstance(context).itemDao().getCollection() }
        assertEquals(1, rows.size)
        assertTrue(rows[0].jsonString.contains("Starfall Harbor"))
    }
}
