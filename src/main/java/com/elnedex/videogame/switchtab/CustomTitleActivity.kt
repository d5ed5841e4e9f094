/*
 * Collects a name for a new collection and hands it on to CustomizeFieldsActivity. Next is enabled
 * only while the field has text. Tapping it checks the name against every existing display name
 * from Config.allConfigs. If the name is not blank and not already used, it starts the next screen
 * with new_collection set to true and the name as typed.
 */
package com.elnedex.videogame.switchtab

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.elnedex.videogame.R
import com.elnedex.videogame.customcollection.CustomizeFieldsActivity
import com.elnedex.videogame.databinding.ActivityCustomTitleBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.asString
import java.util.Locale

class CustomTitleActivity : BaseActivity() {

    private lateinit var binding: ActivityCustomTitleBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCustomTitleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_custom_title, "Create Collection")

        // Disabled until the text listener sees at least one character.
        binding.btnNext.isEnabled = false

        binding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // A name of only spaces still enables the button, so isValidName checks again with
                // isBlank.
                binding.btnNext.isEnabled = p0.toString().isNotEmpty()
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        })

        binding.btnNext.setOnClickListener {
            val name = binding.etName.text.toString()
            if (isValidName(name)) {
                val intent = Intent(this, CustomizeFieldsActivity::class.java)
                intent.putExtra("new_collection", true)
                intent.putExtra("name", name)
                startActivity(intent)
            }
        }

    }

    private fun isValidName(name: String): Boolean {
        // Both sides are lowercased with the default locale, so "Games" matches an existing
        // "games" and is rejected. The name is not trimmed, so " Games" would not match.
        val currentConfigs = Config.allConfigs.map { it["display_name"].asString().lowercase(Locale.getDefault()) }
        return when {
            name.isBlank() -> {
                binding.etName.error = "Enter a name for your collection"
                false
            }
            currentConfigs.contains(name.lowercase(Locale.getDefault())) -> {
                binding.etName.error = "There is already a collection with this name"
                false
            }
            else -> {
                // Clears any earlier error once the name passes.
                binding.etName.error = null
                true
            }
        }
    }
}
