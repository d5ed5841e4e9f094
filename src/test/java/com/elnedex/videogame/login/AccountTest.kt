/*
 * Checks the account flows against the test server: the anonymous account made on first start,
 * turning it into an e-mail account, logging out and back in, a refused password, and the
 * forgot-login answers. Most steps fill the login screens' fields, click, and wait for the screen
 * to finish or a dialog to appear. Server state is read or set directly through call(), which
 * wraps Network.callServer in runBlocking. Activities started by other activities are built from
 * the shadow's next started intent, and their results are passed back by hand, innermost screen
 * first.
 */
package com.elnedex.videogame.login

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.main.MainActivity
import com.elnedex.videogame.menu.account.AccountInfoActivity
import com.elnedex.videogame.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Before
    fun setUp() {
        // Server and display name are reset before each test, so accounts and items from an
        // earlier test cannot leak into the next one.
        TestServer.reset()
        Config.displayName = "Video Games"
    }

    @Test
    fun firstStartCreatesAnonymousAccount() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Account creation runs after setup returns, so the test waits for User.user to be filled
        // before checking it.
        waitUntil { User.user.isNotEmpty() }

        assertTrue(User.user.endsWith("@random.com"))
        // The anonymous account must accept an empty password, and the server's user_id for it
        // must match the one the app stored.
        val login = call("login.php", mapOf("user" to User.user, "password" to ""))
        assertEquals(User.user_id, login["user_id"])
    }

    @Test
    fun createAccountKeepsItems() {
        anonymousAccountWithItem("Keep Me")
        val screen = Robolectric.buildActivity(CreateUserActivity::class.java).setup().get()

        screen.findViewById<TextView>(R.id.et_email).text = "keep@example.com"
        screen.findViewById<TextView>(R.id.et_password).text = "secret"
        screen.findViewById<TextView>(R.id.btn_create).performClick()
        waitUntil { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("keep@example.com", User.user)
        // The item was saved under the random address, so finding it under the new address shows
        // the account was converted rather than recreated.
        assertEquals(listOf("Keep Me"), titlesOnServer("keep@example.com"))
    }

    @Test
    fun logOutAndBackInBringsItemsBack() {
        anonymousAccountWithItem("Round Trip")
        // The conversion is done on the server directly, and User.user is then set to match, so
        // MainActivity starts as the converted account.
        call("convert_user.php", mapOf("user_id" to User.user_id, "user" to "trip@example.com", "password" to "pw"))
        User.user = "trip@example.com"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { hasTitle("Round Trip") }

        main.menuItemSelected("account")
        val accountIntent = shadowOf(main).nextStartedActivity
        val account = Robolectric.buildActivity(AccountInfoActivity::class.java, accountIntent).setup().get()
        val rows = account.findViewById<RecyclerView>(R.id.rv_account)
        // The row at adapter position 1 of the account screen is the one this test expects to log
        // out.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(main).receiveResult(accountIntent, Activity.RESULT_OK, shadowOf(account).resultIntent)
        // After logging out, the app must be back on a fresh random-address account whose list no
        // longer shows the item.
        waitUntil { User.user.endsWith("@random.com") && !hasTitle("Round Trip") }

        main.menuItemSelected("log_in")
        val learnMoreIntent = shadowOf(main).nextStartedActivity
        val learnMore = Robolectric.buildActivity(LearnMoreActivity::class.java, learnMoreIntent).setup().get()
        learnMore.findViewById<TextView>(R.id.tv_login).performClick()
        val loginIntent = shadowOf(learnMore).nextStartedActivity
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        login.findViewById<TextView>(R.id.et_email).text = "trip@example.com"
        login.findViewById<TextView>(R.id.et_password).text = "pw"
        login.findViewById<TextView>(R.id.btn_login).performClick()
        waitUntil { login.isFinishing }
        // Results travel back in the reverse order of launch, login to learn-more and then
        // learn-more to main, the same way a device would unwind them.
        shadowOf(learnMore).receiveResult(loginIntent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        shadowOf(main).receiveResult(learnMoreIntent, shadowOf(learnMore).resultCode, shadowOf(learnMore).resultIntent)
        waitUntil { hasTitle("Round Trip") }

        assertEquals("trip@example.com", User.user)
    }

    @Test
    fun wrongPasswordIsRefused() {
        call("create_user.php", mapOf("user" to "known@example.com", "password" to "right"))
        // User.user is preset to a known value so the last assertion can show that a failed login
        // leaves it unchanged.
        User.user = "before@random.com"
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        screen.findViewById<TextView>(R.id.et_email).text = "known@example.com"
        screen.findViewById<TextView>(R.id.et_password).text = "wrong"
        screen.findViewById<TextView>(R.id.btn_login).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        assertEquals("The e-mail address or password is incorrect.", dialogMessage())
        assertFalse(screen.isFinishing)
        assertEquals("before@random.com", User.user)
    }

    @Test
    fun forgotLogInAnswersForKnownAndUnknownEmail() {
        call("create_user.php", mapOf("user" to "forgot@example.com", "password" to "pw"))
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.link_forgot).performClick()
        val forgot = Robolectric.buildActivity(ForgotLoginActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()

        for ((email, title) in listOf("forgot@example.com" to "Password Reset Link Sent", "nobody@example.com" to "Email Not Found")) {
            forgot.findViewById<TextView>(R.id.et_email).text = email
            forgot.findViewById<TextView>(R.id.btn_submit).performClick()
            // The same forgot screen is reused for both addresses, and the title check tells the
            // second dialog apart from the first, which may still count as showing.
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && dialogTitle() == title }
        }
    }

    /** An anonymous account made by the app, holding one item saved on the server. */
    private fun anonymousAccountWithItem(title: String) {
        // A bare Activity serves only as the context for createAccount, so no app screen runs its
        // own startup at the same time.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(runBlocking { User.createAccount(activity) })
        val saved = call("save_item_v2.php", mapOf("user" to User.user, "user_id" to User.user_id,
            "table_prefix" to "videogame", "display_name" to "Video Games", "title" to title))
        // save_item_v2 reports "SAVED" on success, and the test stops here if the seed item did
        // not reach the server.
        assertEquals("SAVED", saved["result"])
    }

    private fun titlesOnServer(user: String): List<String> =
        call("get_user_collection.php", mapOf("user" to user, "table_prefix" to "videogame", "display_name" to "Video Games"))["items"]
            .asMapList().map { it["title"].asString() }

    /**
     * The title is matched with its quotes inside the stored JSON, so a row titled "Round Trip 2"
     * does not count as "Round Trip".
     */
    private fun hasTitle(title: String): Boolean = CollectionData.displayItems.any { it.jsonString.contains("\"$title\"") }

    private fun call(path: String, params: Map<String, Any?>): Map<String, Any?> =
        runBlocking { Network.callServer(Constants.url + "/" + path, params) }

    /**
     * When no title view is found, the safe call yields null and toString() gives the text "null",
     * so a failed lookup surfaces as a mismatched string.
     */
    private fun dialogTitle(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString()

    private fun dialogMessage(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text.toString()
}
