/*
 * Shows a checklist of config display names and lets the user hide or show each one. The names
 * come from Config.allConfigs, leaving out entries whose table_prefix is "custom", and are sorted
 * before being handed to SwitchTabSettingsAdapter. Each tap toggles the name in a local copy of
 * Config.hiddenSwitchItems and then writes the whole list back.
 */
package com.elnedex.videogame.settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivitySwitchTabSettingsBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asString

class SwitchTabSettingsActivity : BaseActivity() {

    private lateinit var binding: ActivitySwitchTabSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySwitchTabSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_edit_switch_tab, getString(R.string.toolbar_edit_switch_tab))

        // Names are sorted alphabetically, so the row order does not follow the order of
        // Config.allConfigs.
        val configs = Config.allConfigs.filter { it["table_prefix"].asString() != "custom" }
            .map { it["display_name" ].asString() }.sorted()
        // This is a mutable copy, and after every tap the whole list is reassigned to
        // Config.hiddenSwitchItems.
        val hiddenItems = Config.hiddenSwitchItems.toMutableList()
        binding.rvSwitchTabSettings.addDivider()
        binding.rvSwitchTabSettings.layoutManager = LinearLayoutManager(this)
        binding.rvSwitchTabSettings.adapter = SwitchTabSettingsAdapter(configs, object: SwitchTabSettingsTouchListener {
            override fun itemSelected(name: String) {
                if (hiddenItems.contains(name)) {
                    hiddenItems.remove(name)
                }
                else {
                    hiddenItems.add(name)
                }
                Config.hiddenSwitchItems = hiddenItems
            }
        })
    }
}
