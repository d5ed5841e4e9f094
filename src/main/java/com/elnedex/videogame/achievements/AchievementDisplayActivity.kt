/*
 * Reads achievements.json from the app assets, parses it with Jackson into a list of string-keyed
 * maps, wraps each map in an Achievement and shows the list through AchievementRecyclerAdapter.
 * The binding is inflated and set as content before the toolbar is set up and the RecyclerView is
 * filled.
 */
package com.elnedex.videogame.achievements

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityAchievementDisplayBinding
import com.elnedex.videogame.helper.BaseActivity

class AchievementDisplayActivity : BaseActivity() {
    private lateinit var binding: ActivityAchievementDisplayBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAchievementDisplayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        //prepare UI
        setupToolbar(R.id.tb_achievement_display, "Achievements")

        val json = applicationContext.assets.open("achievements.json")
        // The anonymous TypeReference subclass keeps the generic list-of-maps type at runtime, so
        // Jackson returns that shape rather than an untyped value.
        val parsed: List<Map<String, Any?>> = ObjectMapper().readValue(json.reader(),
            object : TypeReference<List<Map<String, Any?>>>() {})
        val achievementList = parsed.map {
            // The activity, not the application context, is passed so the border fill's theme
            // attribute resolves against this activity's theme.
            Achievement(it,this)
        }

        //load UI
        binding.rvAchievementDisplay.layoutManager = LinearLayoutManager(this)
        binding.rvAchievementDisplay.adapter = AchievementRecyclerAdapter(achievementList)
    }
}
