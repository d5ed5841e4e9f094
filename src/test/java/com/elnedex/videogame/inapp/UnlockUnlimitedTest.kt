/*
 * Tests the free limit on adding items: setUp saves 25 items for a new anonymous account straight
 * through the server, starts MainActivity and waits until CollectionData.collectionCount reaches
 * 25. At that count the add button must open UnlockUnlimitedActivity. A purchase there ends in an
 * error when Purchases.testPurchaser is null and is paid when it returns true, and both local and
 * server tiers are checked. testPurchaser is a static setting, so tearDown clears it after every
 * test.
 */
package com.elnedex.videogame.inapp

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elnedex.videogame.R
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.login.CreateUserActivity
import com.elnedex.videogame.main.MainActivity
import com.elnedex.videogame.waitUntil
import com.revenuecat.purchases.Purchases
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The free limit on the main screen's add button, the unlock screen and the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class UnlockUnlimitedTest {
    /**
     * The started main screen; addAndNextStarted taps its add menu item.
     */
    private lateinit var main: MainActivity

    /** An anonymous account whose collection holds the free limit (the config's 25) and the started main screen. */
    @Before
    fun setUp() {
        TestServer.reset()
        val app = RuntimeEnvironment.getApplication()
        Config.displayName = "Video Games"
        runBlocking {
            User.createAccount(app)
            // Each save sends a distinct title, "Game 0" through "Game 24", so the server holds 25
            // separate items.
            repeat(25) { n ->
                Network.callServer("${Constants.url}/save_item_v2.php", mapOf("user" to User.user,
                    "table_prefix" to "videogame", "display_name" to "Video Games", "title" to "Game $n"))
            }
        }
        // Robolectric builds the activity and runs its lifecycle; the collection arrives
        // asynchronously, hence the wait that follows.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("the collection") { CollectionData.collectionCount == 25 }
    }

    @After
    fun tearDown() {
        Purchases.testPurchaser = null
    }

    @Test
    fun atTheFreeLimitAddOpensTheUnlockScreenAndAPurchaseEndsUnpaid() {
        val unlock = openUnlockFromAdd()
        val buy = unlock.findViewById<Button>(R.id.btn_purchase_single)
        // The button label joins the display name and the price, which openUnlockFromAdd already
        // waited for.
        assertEquals("Unlimited Video Games ($4.99)", buy.text)

        buy.performClick()
        waitUntil("the error") { dialogText(android.R.id.message) == "Purchases are not available in this build." }
        // A failed purchase changes nothing: both the local purchases and the server's tiers stay
        // "{}".
        assertEquals("{}", User.purchases)
        assertEquals("{}", serverTiers())
        // Still at the limit, so add opens the unlock screen again.
        assertEquals(UnlockUnlimitedActivity::class.java.name, addAndNextStarted())
    }

    @Test
    fun restoreFindsNothing() {
        val unlock = openUnlockFromAdd()
        shadowOf(unlock).clickMenuItem(R.id.menu_restore)
        // The title is read through AppCompat's alertTitle id because these alerts are AppCompat
        // dialogs.
        waitUntil("the alert") { dialogText(androidx.appcompat.R.id.alertTitle) == "No Purchases" }
        assertEquals("{}", User.purchases)
    }

    @Test
    fun aPaidPurchaseSavesTheTierAndOpensTheGate() {
        // The purchaser is paid only when the product's identifier is "videogame".
        Purchases.testPurchaser = { it.identifier == "videogame" }
        val unlock = openUnlockFromAdd()
        unlock.findViewById<Button>(R.id.btn_purchase_single).performClick()
        waitUntil("the sync prompt") { dialogText(androidx.appcompat.R.id.alertTitle) == "Enable Cloud Sync" }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the account screen") { shadowOf(unlock).peekNextStartedActivity() != null }
        assertEquals(CreateUserActivity::class.java.name, shadowOf(unlock).nextStartedActivity.component!!.className)
        // The server now records tier 1 under the "videogame" key.
        assertEquals("{\"videogame\":1}", serverTiers())
        Config.showCloudSyncDialog = false
        // With the tier saved and showCloudSyncDialog off, add starts no screen and shows the "Add
        // Item" alert instead.
        assertNull(addAndNextStarted())
        assertEquals("Add Item", dialogText(androidx.appcompat.R.id.alertTitle))
    }

    private fun openUnlockFromAdd(): UnlockUnlimitedActivity {
        // Robolectric does not launch started activities, so after checking the started class the
        // unlock screen is built here.
        assertEquals(UnlockUnlimitedActivity::class.java.name, addAndNextStarted())
        return Robolectric.buildActivity(UnlockUnlimitedActivity::class.java).setup().get().also {
            // Prices load asynchronously; the wait ends once the button text contains "$".
            waitUntil("the prices") { it.findViewById<Button>(R.id.btn_purchase_single).text.contains("$") }
        }
    }

    /** Taps the main screen's add button; the class name of the screen it started, if any. */
    private fun addAndNextStarted(): String? {
        // Earlier started activities are cleared so the return value reflects only this tap.
        shadowOf(main).clearNextStartedActivities()
        shadowOf(main).clickMenuItem(R.id.add)
        // Idling runs the work the tap posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(main).nextStartedActivity?.component?.className
    }

    private fun serverTiers(): String = runBlocking {
        // The server's "purchases" field as a string; "{}" means no tiers.
        Network.callServer("${Constants.url}/get_configs_and_tiers.php", mapOf("user" to User.user))["purchases"].toString()
    }

    /**
     * The safe cast gives null while no dialog is showing, so waitUntil keeps polling instead of
     * throwing.
     */
    private fun dialogText(id: Int): String? =
        (ShadowDialog.getLatestDialog() as? Dialog)?.findViewById<TextView>(id)?.text?.toString()
}
