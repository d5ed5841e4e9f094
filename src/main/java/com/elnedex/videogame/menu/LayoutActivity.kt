package com.elnedex.videogame.menu

import android.content.Intent
import android.os.Bundle
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityLayoutBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants

/**
 * Picks how the collection and wishlist lists are drawn. The stored string is the one
 * MainRecyclerAdapter and the fragments compare against.
 */
class LayoutActivity : BaseActivity() {
    private lateinit var binding: ActivityLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_layout, getString(R.string.toolbar_layout))

        val layouts = listOf("List", "Extended List", "Grid")
        val buttons = listOf(binding.radioButton, binding.radioButton2, binding.radioButton3)
        buttons.forEachIndexed { index, button ->
            button.text = layouts[index]
            button.isChecked = layouts[index] == Config.collectionLayout
        }
        // Registered after the stored layout is checked, so only a tap saves.
        binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            Config.collectionLayout = layouts[buttons.indexOfFirst { it.id == checkedId }]
            setResult(RESULT_OK, Intent().putExtra("request", Constants.COLLECTION_LAYOUT))
        }
    }
}
