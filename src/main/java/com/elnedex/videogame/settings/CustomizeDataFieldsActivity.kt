/*
 * Shows the entries of Config.infoFieldItems as a toggleable list and saves which ones are left
 * showing. onCreate inflates the layout, sets the toolbar, records the settings-viewed achievement
 * and attaches a CustomizeDataFieldsAdapter. The activity's callback toggles shouldShow on the
 * shared Config item and redraws the list. Toggles live only in Config.infoFieldItems until back
 * is pressed. Then the names of the showing items are written to Paper under a key built from
 * Config.displayName.
 */
package com.elnedex.videogame.settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.achievements.Achievements
import com.elnedex.videogame.databinding.ActivityCustomizeDataFieldsBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.addDivider
import io.paperdb.Paper

class CustomizeDataFieldsActivity : BaseActivity() {
    private lateinit var binding: ActivityCustomizeDataFieldsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCustomizeDataFieldsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(R.id.tb_customize_data_fields, getString(R.string.toolbar_data_fields))
        Achievements.setSettingsItemViewed("data_fields_viewed", this)

        binding.mainRecyclerView.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter =CustomizeDataFieldsAdapter(
                object : CustomizeDataFieldTouchListener {
                    override fun itemSelected(position: Int) {
                        val rowItem = Config.infoFieldItems[position]
                        // The flag is flipped on the shared Config item, so the adapter's next
                        // bind reads the new state directly.
                        rowItem.shouldShow = !rowItem.shouldShow
                        recyclerView.adapter!!.notifyDataSetChanged()

                    }
                })
            recyclerView.addDivider()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Persist the names of the fields chosen to be shown
        Paper.book().write(
            Config.displayName + "_fields_to_show",
            Config.infoFieldItems.filter { it.shouldShow }.map { it.fieldName })
    }
}
