/*
 * Hosts ProFragment in FaqActivity's content view and checks its feature list and price line. With
 * Purchases.testPurchaser set to null, pressing the Pro button is expected to end in a shown alert
 * saying purchases are not available.
 */
package com.elnedex.videogame.pro

import androidx.appcompat.app.AlertDialog
import com.elnedex.videogame.R
import com.elnedex.videogame.menu.settle
import com.elnedex.videogame.menu.FaqActivity
import com.revenuecat.purchases.Purchases
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The Pro tab, hosted in an app screen, against the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProFragmentTest {

    @Test
    fun listsFeaturesAndReportsAPurchaseAsNotCompleted() {
        Purchases.testPurchaser = null
        val host = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its views exist before settle reads them.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ProFragment()).commitNow()
        val texts = settle(host)
        // containsAll checks these three texts are shown, in any order.
        assertTrue(texts.containsAll(listOf("No Ads", "Dark Mode with Any Theme", "Become a Pro for $19.99/year")))

        host.findViewById<android.view.View>(R.id.proButton).performClick()
        settle(host)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Purchases are not available in this build.",
            dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
    }
}
