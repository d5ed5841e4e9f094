/*
 * Builds the settings list from row maps and routes its taps and switch changes. onCreate
 * assembles the header, switch and text maps. It adds the Switch Tab and Customize Fields links
 * only for the Everything build or a custom config. Each map is wrapped in a SettingsRow, and the
 * list goes to SettingsRecyclerAdapter with this activity as its SettingsTouchListener.
 * itemSelected maps a row id to the screen to open, and switchToggled maps a switch id to the
 * Config property it stores.
 */
package com.elnedex.videogame.menu

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.customcollection.CustomizeFieldsActivity
import com.elnedex.videogame.databinding.ActivitySettingsBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.SettingsRow
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.getSettingsRowType
import com.elnedex.videogame.settings.CellDataActivity
import com.elnedex.videogame.settings.CustomizeDataFieldsActivity
import com.elnedex.videogame.settings.DefaultFieldDataActivity
import com.elnedex.videogame.settings.SwitchTabSettingsActivity
import com.elnedex.videogame.settings.ThemesActivity
import com.elnedex.videogame.settings.TitleFormatActivity

/**
 * The drawer's settings screen: switches for the stored toggles and links to the settings screens.
 * It always returns RESULT_OK with request SETTINGS, so the main list is redrawn on return.
 */
class SettingsActivity : BaseActivity(), SettingsTouchListener {
    private lateinit var binding: ActivitySettingsBinding
    /**
     * This list is public and mutable. onCreate replaces it with the built rows before the adapter
     * is made, and the adapter is given this same list.
     */
    var listItems: MutableList<SettingsRow> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_settings, getString(R.string.toolbar_settings))

        // A switch row's id is its key in Config.settingsToggleStatus.
        val rows = mutableListOf<Map<String, Any?>>(
            mapOf("type" to "header", "title" to "DISPLAY"),
            mapOf("type" to "switch", "title" to "Tab Bar Badges", "detail" to "Show the item counts on the Collection and Wishlist tabs.", "id" to "tab_bar_badges"),
            mapOf("type" to "switch", "title" to "Section Counts", "detail" to "Show the number of items in each section header.", "id" to "section_counts"),
            mapOf("type" to "switch", "title" to "Round Image Corners", "detail" to "Round the corners of the images in the list.", "id" to "round_image_corners"),
            mapOf("type" to "switch", "title" to "Last Name First", "detail" to "Show names as last name, first name.", "id" to "last_name_first"),
            mapOf("type" to "switch", "title" to "Shake to Select", "detail" to "Shake the device to open a random item.", "id" to "shake_to_select"),
            mapOf("type" to "switch", "title" to "Save Images Locally", "detail" to "Keep downloaded images on this device.", "id" to "save_images_locally"),
            mapOf("type" to "header", "title" to "CUSTOMIZE"),
            mapOf("type" to "text", "title" to "Themes", "id" to "themes"),
            mapOf("type" to "text", "title" to "Cell Data", "id" to "cell_data"),
            mapOf("type" to "text", "title" to "Data Fields", "id" to "data_fields"),
            mapOf("type" to "text", "title" to "Default Data", "id" to "default_data"),
            mapOf("type" to "text", "title" to "Title Format", "id" to "title_format")
        )
        // The Switch tab lists collections only in the Everything build.
        if (getString(R.string.app_type) == "Everything") {
            rows.add(mapOf("type" to "text", "title" to "Switch Tab", "id" to "switch_tab"))
        }
        // Customize Fields appears only when Config.configType is "custom". Because of the order
        // of these adds, Switch Tab comes before Customize Fields at the end of the CUSTOMIZE
        // group.
        if (Config.configType == "custom") {
            rows.add(mapOf("type" to "text", "title" to "Customize Fields", "id" to "customize_fields"))
        }
        // The whole map goes to SettingsRow, together with the type that getSettingsRowType
        // derives from the map's "type" string.
        listItems = rows.map { SettingsRow(getSettingsRowType(it["type"].asString()), it) }.toMutableList()

        binding.settingsRecyclerView.layoutManager = LinearLayoutManager(this)
        // Passing this activity as the listener sends link taps to itemSelected and switch changes
        // to switchToggled.
        binding.settingsRecyclerView.adapter = SettingsRecyclerAdapter(listItems, this)
        binding.settingsRecyclerView.addDivider()

        // The result is set once here, before any tap, and neither handler changes it.
        setResult(RESULT_OK, Intent().putExtra("request", Constants.SETTINGS))
    }

    /**
     * Called by the adapter when a link row is tapped. Any id not listed below reaches else ->
     * return, so no activity starts.
     */
    override fun itemSelected(row: SettingsRow) {
        val intent = when (row.id) {
            "themes" -> Intent(this, ThemesActivity::class.java)
            "cell_data" -> Intent(this, CellDataActivity::class.java)
            "data_fields" -> Intent(this, CustomizeDataFieldsActivity::class.java)
            "default_data" -> Intent(this, DefaultFieldDataActivity::class.java)
            "title_format" -> Intent(this, TitleFormatActivity::class.java)
            "switch_tab" -> Intent(this, SwitchTabSettingsActivity::class.java)
            // The custom collection's own fields are edited in existing-collection mode.
            "customize_fields" -> Intent(this, CustomizeFieldsActivity::class.java).putExtra("new_collection", false)
            else -> return
        }
        startActivity(intent)
    }

    /**
     * Called by the adapter on each switch change, and the matching Config property is written at
     * once. An id not listed is ignored. The switch reads its state back through
     * Config.settingsToggleStatus(row.id), so each id here has to be one that function answers
     * for.
     */
    override fun switchToggled(row: SettingsRow, isChecked: Boolean) {
        when (row.id) {
            "tab_bar_badges" -> Config.showTabBarBadges = isChecked
            "section_counts" -> Config.showSectionCounts = isChecked
            "round_image_corners" -> Config.roundImageCorners = isChecked
            "last_name_first" -> Config.lastNameFirst = isChecked
            "shake_to_select" -> Config.shakeToSelect = isChecked
            "save_images_locally" -> Config.saveImagesLocally = isChecked
        }
    }
}
