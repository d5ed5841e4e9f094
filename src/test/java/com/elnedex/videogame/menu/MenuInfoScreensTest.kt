/*
 * Drives four drawer screens under Robolectric: the FAQ list and one answer, the CSV export, the
 * import screen with no account, and the in-app purchase list. Config, CollectionData and User are
 * static singletons that keep their values between tests, so setUp resets the test server and sets
 * each field the tests rely on. The screens are read through settle, which runs the main looper
 * until the shown texts stop changing, and are worked through click. Any screen a click starts is
 * caught with shadowOf(activity).nextStartedActivity and, where the flow goes on, built again from
 * that intent.
 */
package com.elnedex.videogame.menu

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elnedex.videogame.R

import com.elnedex.videogame.TestServer
import com.elnedex.videogame.await
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.inapp.UnlockUnlimitedActivity
import com.elnedex.videogame.login.CreateUserActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The drawer's FAQ, export, import and in-app purchases screens. */
@RunWith(RobolectricTestRunner::class)
class MenuInfoScreensTest {

    @Before
    fun setUp() {
        TestServer.reset()
        Config.displayName = "Video Games"
        CollectionData.isWishlist = false
        // An empty user means no account is signed in; the import test depends on this to get its
        // no-account dialog.
        User.user = ""
        // An empty JSON object, so no collection counts as bought until a test sets its own
        // purchases.
        User.purchases = "{}"
        User.unlimited = false
    }

    @Test
    fun faqListsQuestionsAndOpensAnAnswer() {
        val faq = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        val texts = settle(faq)
        assertTrue(texts.contains("How do I add an item?"))
        // The answer opens as another FaqActivity, and Robolectric only records the started
        // intent, so the test builds the answer screen from it.
        click(faq, "What is the wishlist?")
        val intent = shadowOf(faq).nextStartedActivity
        val answer = Robolectric.buildActivity(FaqActivity::class.java, intent).setup().get()
        // A prefix match keeps the check working if the rest of the answer text changes.
        assertTrue(settle(answer).any { it.startsWith("The wishlist keeps items you want") })
    }

    @Test
    fun exportWritesTheCollectionAsCsvAndSharesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Inside await, the test creates an account, saves two items on the server, then runs
        // Config.setupApp so the app state holds those items before the export screen is built.
        await {
            assertTrue(User.createAccount(activity))
            // The second title holds double quotes, which CSV writes doubled inside a quoted
            // field: Beacon "Run" becomes "Beacon ""Run""", as the assertion further down expects.
            for ((title, platform) in listOf("Alpha Quest" to "PC", "Beacon \"Run\"" to "Nintendo Switch")) {
                Network.callServer(Constants.url + "/save_item_v2.php", mapOf("user" to User.user, "user_id" to User.user_id,
                    "table_prefix" to "videogame", "display_name" to "Video Games", "title" to title, "platform" to platform))
            }
            Config.setupApp(activity)
        }
        val export = Robolectric.buildActivity(ExportActivity::class.java).setup().get()
        settle(export)
        click(export, "Collection")
        click(export, "Export")
        settle(export)

        // The export is shared through a chooser that wraps an ACTION_SEND intent, whose
        // EXTRA_STREAM is a content URI under the app's provider authority.
        val chooser = shadowOf(export).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.elnedex.videogame.provider", uri.authority)
        // The file is looked up in cacheDir by the URI's last path segment, so the test expects
        // the provider to serve files from there.
        val lines = File(export.cacheDir, uri.lastPathSegment!!).readLines()
        // One header line plus one line per saved item gives 3.
        assertEquals(3, lines.size)
        assertTrue(lines[0].startsWith("\"Title\",\"Platform\","))
        // Each row is cut down to its first two fields by splitting on the text `,"` and joining
        // the first two pieces. The quoted title holds no comma, so "Beacon ""Run""","Nintendo
        // Switch",... becomes "Beacon ""Run""","Nintendo Switch". A set is compared because the
        // row order is not checked.
        assertEquals(setOf("\"Alpha Quest\",\"PC\"", "\"Beacon \"\"Run\"\"\",\"Nintendo Switch\""),
            lines.drop(1).map { it.split(",\"")[0] + ",\"" + it.split(",\"")[1] }.toSet())
    }

    @Test
    fun importShowsItsTextsAndWithoutAccountOffersToCreateOne() {
        val import = Robolectric.buildActivity(ImportActivity::class.java).setup().get()
        val texts = settle(import)
        assertTrue(texts.contains(import.getString(R.string.import_text_1)))
        assertTrue(texts.contains(import.getString(R.string.import_text_4)))
        // settle also walks shown dialogs, so the no-account dialog's title is among the texts.
        assertTrue(texts.contains(import.getString(R.string.import_no_account_dialog_title)))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(import)
        // Pressing the dialog's positive button is expected to start CreateUserActivity.
        assertEquals(CreateUserActivity::class.java.name, shadowOf(import).nextStartedActivity.component!!.className)
    }

    @Test
    fun inAppListShowsEachCollectionsStateAndOpensTheUnlockScreenForALockedOne() {
        // There are two collections, and only the one with prefix videogame is marked bought in
        // the purchases JSON below.
        Config.allConfigs = mutableListOf(
            mapOf("display_name" to "Video Games", "table_prefix" to "videogame"),
            mapOf("display_name" to "Movies", "table_prefix" to "movie"))
        User.purchases = "{\"videogame\": 1}"
        val list = Robolectric.buildActivity(InAppListActivity::class.java).setup().get()
        val texts = settle(list)
        // Texts are in view order, so each row's state label is the text that follows its name.
        assertEquals("Purchased", texts[texts.indexOf("Video Games") + 1])
        assertEquals("Not Purchased", texts[texts.indexOf("Movies") + 1])
        click(list, "Video Games")
        // A bought collection starts nothing when tapped; nextStartedActivity is null when no
        // activity was started.
        assertEquals(null, shadowOf(list).nextStartedActivity)
        click(list, "Movies")
        assertEquals(UnlockUnlimitedActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    /** Clicks the first shown text that handles clicks itself or through its row. */
    private fun click(activity: Activity, text: String) {
        // For each text view with exactly this text, the code walks up through its parents until
        // the parent is no longer a View, and takes the first view that has a click listener.
        // firstNotNullOf throws if no matching text view has such a view.
        textViews(activity.window.decorView).filter { it.text.toString() == text }.firstNotNullOf { tv ->
            generateSequence(tv as View) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }
        }.performClick()
        // Settles afterward so any work the click posted has run before the caller checks the
        // result.
        settle(activity)
    }

    /**
     * Collects text views depth-first, each parent before its children. Unlike settle, it includes
     * views that are not shown.
     */
    private fun textViews(view: View): List<TextView> = (if (view is TextView) listOf(view) else emptyList()) +
        if (view is ViewGroup) (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) } else emptyList()
}
