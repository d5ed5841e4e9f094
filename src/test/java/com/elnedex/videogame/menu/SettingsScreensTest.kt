/*
 * Tests the settings screen and what the screens it opens change elsewhere in the app. The checks
 * cover theme colour on the next SettingsActivity, default field values on a new item, defaults
 * kept when row holders are reused, and cell labels and shown data fields. Each test starts from
 * ScreenTestBase's account with three items. open presses a settings row by its title and builds
 * whatever activity class the started intent names, so each test casts the result to the screen it
 * expects. Changes are checked on a freshly built screen or in Config, Format, workingItem and the
 * Paper book the app writes to.
 */
package com.elnedex.videogame.menu

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.await
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Format
import com.elnedex.videogame.helper.Item
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.workingItem
import com.elnedex.videogame.settings.CellDataActivity
import com.elnedex.videogame.settings.CellDataSelectActivity
import com.elnedex.videogame.settings.CustomizeDataFieldsActivity
import com.elnedex.videogame.settings.DefaultFieldDataActivity
import com.elnedex.videogame.settings.DefaultFieldDataAdapter
import com.elnedex.videogame.settings.ThemesActivity
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The settings screen and the settings screens it opens. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest : ScreenTestBase() {

    @Test
    fun themeChangeRecoloursTheNextScreen() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The toolbar colour is a packed ARGB int read from its ColorDrawable background.
        assertEquals(0xFF1565C0.toInt(), toolbarColor(settings))
        val themes = open(settings, "Themes") as ThemesActivity
        clickText(themes.findViewById(R.id.rv_theme), "Red")

        // A new SettingsActivity is built after the pick, so the new colour must be applied when a
        // screen is created.
        assertEquals(0xFFC62828.toInt(), toolbarColor(Robolectric.buildActivity(SettingsActivity::class.java).setup().get()))
    }

    @Test
    fun defaultFieldValuesGoOnTheNextNewItem() {
        val defaults = open(Robolectric.buildActivity(SettingsActivity::class.java).setup().get(), "Default Data") as DefaultFieldDataActivity
        val rv = defaults.findViewById<RecyclerView>(R.id.rv_defaultFieldData)
        // Setting the rating on the bar of the My Rating row is the change this test checks.
        rowWithText(rv, "My Rating").findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        rowWithText(rv, "Purchase Date").performClick()
        with(ShadowDialog.getLatestDialog() as DatePickerDialog) {
            // DatePicker months are zero-based, so (2021, 2, 7) is 7 March, which the app stores
            // unpadded as "2021-3-7".
            updateDate(2021, 2, 7)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        // The defaults must be stored by the time the back press returns, because createNewItem
        // reads them right after.
        defaults.onBackPressed()

        Item.createNewItem("Comet Drift")
        // The 4f rating comes back as the Int 4 under personal_rating.
        assertEquals(4, workingItem["personal_rating"])
        assertEquals("2021-3-7", workingItem["purchase_date"])
    }

    @Test
    fun reusedSwitchAndRatingRowsLeaveTheOtherFieldsDefaults() {
        // Two toggle rows and two rating rows give each holder kind two fields to be bound to in
        // turn.
        val fields = listOf("Title" to "text", "Boxed" to "toggle", "Signed" to "toggle", "Condition" to "rating", "Fun" to "rating")
            .mapIndexed { i, (name, view) -> mapOf("field_name" to name, "view" to view, "sort_order" to i, "section" to "personal") }
        await {
            Network.callServer(Constants.url + "/save_config_custom.php", mapOf("user" to User.user, "display_name" to "Coins", "table_prefix" to "custom", "fields" to fields))
            Config.displayName = "Coins"
            Config.setupApp(RuntimeEnvironment.getApplication())
        }
        // Stored defaults are keyed by column name: Signed on (1) and Fun at 4, while Boxed and
        // Condition have no entry.
        val stored = mapOf<String, Any>(Config.fieldItems.first { it.fieldName == "Signed" }.columnName to 1, Config.fieldItems.first { it.fieldName == "Fun" }.columnName to 4)
        // The Paper key is the display name followed by "_default_field_data".
        Paper.book().write("Coins_default_field_data", stored.toMutableMap())
        val defaults = Robolectric.buildActivity(DefaultFieldDataActivity::class.java).setup().get()
        // one holder of each kind bound to the first field, then reused for the second
        val rv = defaults.findViewById<RecyclerView>(R.id.rv_defaultFieldData)
        val adapter = rv.adapter as DefaultFieldDataAdapter
        // One holder per view type is bound to every position of that type in order, which mirrors
        // how recycling reuses it. The final check asserts that binding writes nothing into
        // defaultData: Boxed and Condition gain no entry, and Signed and Fun keep their values.
        for (type in listOf(R.layout.item_switch_row, R.layout.item_star_rating_row)) {
            val holder = adapter.createViewHolder(rv, type)
            (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == type }.forEach { adapter.onBindViewHolder(holder, it) }
        }
        assertEquals(stored, defaults.defaultData)
    }

    @Test
    fun clearedCellLabelAndHiddenDataFieldLeaveTheViews() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Format.cellSubtitleString is the list cell's subtitle (MainRecyclerAdapter).
        val item = displayed().first { it["title"] == "Alpha Quest" }
        // The subtitle joins platform and year with " - ". After Platform is cleared, only "2020"
        // is left.
        assertEquals("PC - 2020", Format.cellSubtitleString(item))
        val cellData = open(settings, "Cell Data") as CellDataActivity
        val rv = cellData.findViewById<RecyclerView>(R.id.cellDataRecyclerView)
        // Pressing the row starts CellDataSelectActivity. The test builds that screen, presses its
        // clear button and passes its result back by hand with receiveResult, because Robolectric
        // does not deliver activity results itself.
        rowWithText(rv, "Platform").performClick()
        val intent = shadowOf(cellData).nextStartedActivity
        val select = Robolectric.buildActivity(CellDataSelectActivity::class.java, intent).setup().get()
        select.findViewById<View>(R.id.btn_clear_cell_data_select).performClick()
        shadowOf(cellData).receiveResult(intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertFalse(texts(rv).contains("Platform"))
        // The same item map now gives a new subtitle, so Format reads the cell label setting when
        // it is called.
        assertEquals("2020", Format.cellSubtitleString(item))

        // The item view lists the info fields whose shouldShow is set; the choice is kept per collection.
        val dataFields = open(settings, "Data Fields") as CustomizeDataFieldsActivity
        clickText(dataFields.findViewById(R.id.mainRecyclerView), "Genre")
        dataFields.onBackPressed()
        assertFalse(Config.infoFieldItems.first { it.columnName == "genre" }.shouldShow)
        // The shown fields are kept as a list of field names under the display name followed by
        // "_fields_to_show".
        assertFalse(Paper.book().read("Video Games_fields_to_show", listOf<String>())!!.contains("Genre"))
    }

    /** Taps the settings row titled [title] and starts the screen it opens. */
    private fun open(settings: SettingsActivity, title: String): Activity {
        // The row is found by its text, and the screen it starts is built from the started
        // intent's component class name, so any settings screen can be opened this way.
        rowWithText(settings.findViewById(R.id.settingsRecyclerView), title).performClick()
        val intent = shadowOf(settings).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * Throws ClassCastException if the toolbar background is not a ColorDrawable.
     */
    private fun toolbarColor(activity: Activity) = (activity.findViewById<View>(R.id.tb_settings).background as ColorDrawable).color
}
