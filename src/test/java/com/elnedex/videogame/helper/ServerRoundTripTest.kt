/*
 * Runs one end-to-end pass against the test server: it creates an anonymous account, loads the app
 * config, looks up an unknown barcode and a text search, saves the item a known barcode returns,
 * then empties the local Room table and pulls the collection down again. Each suspend call is
 * wrapped in await, so the test body stays blocking and runs its steps strictly in order.
 * Config.displayName is set before any server call.
 */
package com.elnedex.videogame.helper

import com.elnedex.videogame.TestServer
import com.elnedex.videogame.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's own server calls against the replacement in stubs/. */
@RunWith(RobolectricTestRunner::class)
class ServerRoundTripTest {
    @Test
    fun savedItemComesBackInTheNextDownloadAndCatalogueLookUpsAnswer() {
        TestServer.reset()
        val context = RuntimeEnvironment.getApplication()
        Config.displayName = "Video Games"
        // createAccount reports success as a boolean; the calls that follow send the account it
        // leaves in User.
        assertTrue(await { User.createAccount(context) })
        await { Config.setupApp(context) }
        // After setupApp the config type must match the "videogame" table prefix that the look-ups
        // below send.
        assertEquals("videogame", Config.configType)

        val lookUp = mapOf("table_prefix" to "videogame", "display_name" to "Video Games")
        val unknown = await { Network.callServer("${Constants.url}/get_barcode_count.php", lookUp + ("barcode" to "5010000000998")) }
        // asInt(-1) falls back to -1, so a reply with no count field fails here instead of passing
        // as 0.
        assertEquals(0, unknown["barcode_count"].asInt(-1))
        val search = await { DatabaseSearch.search("starfall") }
        // The search text must match exactly one catalogue entry.
        assertEquals(1, search.size)

        val known = await { Network.callServer("${Constants.url}/get_barcode_result.php", lookUp + ("barcode" to "5010000000011")) }
        CollectionData.isWishlist = false
        // The first item of the known barcode's reply becomes the global workingItem, with
        // isWishlist false, before the save.
        workingItem = known["items"].asMapList()[0].toMutableMap()
        assertEquals("success", await { CollectionData.saveItemToServer(context) })

        // as on another device: an empty local table and a forced refresh
        await { AppDataBase.getInstance(context).itemDao().deleteAll() }
        // getCollection then runs with this time stamp and an empty local table, and it must
        // refill the table from the server.
        User.dataTimeStamp = "12345"
        await { CollectionData.getCollection("Video Games", context) }
        val rows = await { AppDataBase.getInstance(context).itemDao().getCollection() }
        assertEquals(1, rows.size)
        // The one row's JSON must carry the title of the item saved above.
        assertTrue(rows[0].jsonString.contains("Starfall Harbor"))
    }
}
