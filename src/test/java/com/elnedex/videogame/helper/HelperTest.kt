/*
 * Checks three helper areas under Robolectric: the Room DAO's split of rows into collection and
 * wishlist, Format's rendering of stored prices and dates, and Network.callServer both against the
 * test server and against a port with no listener. The database and network tests call
 * TestServer.reset() first so each starts from the server's reset state. The network test changes
 * the "server.url" system property and puts the earlier value back in a finally block, so later
 * tests are not left pointing at the closed port.
 */
package com.elnedex.videogame.helper

import com.elnedex.videogame.TestServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HelperTest {

    /**
     * The body runs on Dispatchers.IO, off the test thread, because it makes the DAO calls
     * directly.
     */
    @Test
    fun rowSavedInRoomReadsBackInTheCollection() = runBlocking(Dispatchers.IO) {
        TestServer.reset()
        val context = RuntimeEnvironment.getApplication()
        val dao = AppDataBase.getInstance(context).itemDao()
        dao.insert(CollectionRow(7).apply { jsonString = "{\"title\":\"Star Racer\"}"; identityId = 70 })
        // Row 8 is marked as a wishlist row, so getCollection must leave it out and getWishlist
        // must return it alone, while row 7 keeps the default flag.
        dao.insert(CollectionRow(8).apply { wishlist = true })

        val collection = dao.getCollection()
        assertEquals(listOf(7), collection.map { it.itemId })
        assertEquals("{\"title\":\"Star Racer\"}", collection[0].jsonString)
        assertEquals(70, collection[0].identityId)
        assertEquals(listOf(8), dao.getWishlist().map { it.itemId })
    }

    @Test
    fun formatRendersStoredPricesAndDates() {
        // The "currencypicker" view type makes detailLabelString read the stored value as a locale
        // plus an amount in minor units: "en_GB 1999" becomes £19.99.
        val price = FieldItem("Price", "price").apply { viewType = "currencypicker" }
        assertEquals("£19.99", Format.detailLabelString(mapOf("price" to "en_GB 1999"), price))

        // The stored date has an unpadded month and day, and Calendar counts months from zero, so
        // March compares as Calendar.MARCH, not as 3.
        val calendar = Calendar.getInstance().apply { time = Format.stringToDate("2020-3-7")!! }
        assertEquals(listOf(2020, Calendar.MARCH, 7),
            listOf(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]))
        // Text that cannot be parsed gives null instead of throwing.
        assertEquals(null, Format.stringToDate("not a date"))
    }

    @Test
    fun callServerAnswersTheServersJsonAndReportsARefusedConnection() = runBlocking {
        TestServer.reset()
        val reply = Network.callServer("${Constants.url}/get_barcode_count.php",
            mapOf("barcode" to "0000000000000", "table_prefix" to "videogame", "display_name" to "Video Games"))
        assertEquals("PASS", reply["result"])
        assertEquals(0, reply["barcode_count"].asInt(-1))

        // ServerSocket(0) takes a free port, and use closes it straight away, which leaves a port
        // where any connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val setting = System.getProperty("server.url")
        System.setProperty("server.url", "http://127.0.0.1:$closedPort")
        try {
            // A refused connection must still come back as a map whose "result" is anything but
            // "PASS", not as an exception.
            assertNotEquals("PASS", Network.callServer("${Constants.url}/get_barcode_count.php", emptyMap())["result"])
        } finally {
            // The earlier address is restored even if the assertion fails.
            System.setProperty("server.url", setting)
        }
    }
}
