/*
 * Lists the theme names and applies the one the user picks. Opening the screen records a
 * themes_viewed achievement. Picking a row stores its name in Config.currentTheme, calls setTheme
 * with Config.themeId and recreates the activity, so its views are rebuilt.
 */
package com.elnedex.videogame.settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.achievements.Achievements
import com.elnedex.videogame.databinding.ActivityThemeBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.addDivider

class ThemesActivity : BaseActivity() {

    private lateinit var binding: ActivityThemeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityThemeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(R.id.tb_themes, getString(R.string.toolbar_themes))
        // This runs on every onCreate, including the one that follows recreate() after a theme
        // change.
        Achievements.setSettingsItemViewed("themes_viewed", this)

        // The chosen string is stored as the current theme. ThemesAdapter compares these strings
        // with Config.currentTheme to tick a row.
        val themes = listOf("Red", "Orange", "Yellow", "Green", "Blue", "Purple", "Pink")

        binding.rvTheme.addDivider()
        binding.rvTheme.layoutManager = LinearLayoutManager(this)
        binding.rvTheme.adapter = ThemesAdapter(themes, object: ThemesTouchListener {
            override fun itemSelected(position: Int) {
                Config.currentTheme = themes[position]
                // setTheme reads Config.themeId only after currentTheme has been updated, and
                // recreate() then runs onCreate again.
                setTheme(Config.themeId)
                recreate()
            }
        })
    }
}
