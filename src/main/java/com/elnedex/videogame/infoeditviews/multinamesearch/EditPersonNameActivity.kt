/*
 * Shows a form for a person's first, middle and last name, received as a JSON map in the "person"
 * extra, and returns the edited map as JSON. onCreate decodes the map and fills the three fields.
 * onPrepareOptionsMenu labels the single menu action Add or Save from the "new_person" flag.
 * onOptionsItemSelected checks the first name, writes the three fields back into the same map so
 * any other keys pass through unchanged, and finishes with RESULT_OK.
 */
package com.elnedex.videogame.infoeditviews.multinamesearch

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityEditPersonNameBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.Constants

class EditPersonNameActivity: BaseActivity() {
    /**
     * Read once in onCreate; it picks both the menu title and the request code sent back in the
     * result.
     */
    private var newPerson = false
    /**
     * Holds the whole decoded person, so keys other than first, middle and last are written back
     * out as they came in.
     */
    private var person = mutableMapOf<String, Any?>()
    private lateinit var binding: ActivityEditPersonNameBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditPersonNameBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(R.id.tb_edit_person, getString(R.string.toolbar_edit_person))

        // If the extras or the key are missing, this falls back to false, which means edit mode.
        newPerson = intent.extras?.getBoolean("new_person", false) ?: false
        val json = intent.extras?.getString("person", "") ?: ""
        // The anonymous TypeReference keeps the generic map type, so Jackson builds a String-keyed
        // map instead of needing a data class.
        person = ObjectMapper().readValue(json, object: TypeReference<MutableMap<String, Any?>>() {})
        binding.firstNameEditText.setText(person["first"].asString())
        binding.middleNameEditText.setText(person["middle"].asString())
        binding.lastNameEditText.setText(person["last"].asString())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.edit_person_name_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // This runs after onCreateOptionsMenu has inflated the menu, so btn_save_add is present to
        // be relabelled.
        menu!!.findItem(R.id.btn_save_add).title = if (newPerson) "Add" else "Save"
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Blank means empty or whitespace only, so "  " is rejected. The error is shown on the
        // field and the activity stays open, while the middle and last names may be left empty.
        if (binding.firstNameEditText.text.toString().isBlank()) {
            binding.firstNameEditText.error = "First Name must be filled in"
        } else {
            person["first"] = binding.firstNameEditText.text.toString()
            person["middle"] = binding.middleNameEditText.text.toString()
            person["last"] = binding.lastNameEditText.text.toString()
            val intent = Intent()
            // The "data" extra carries the full map as JSON, in the same shape that onCreate reads
            // from "person".
            intent.putExtra("data", ObjectMapper().writeValueAsString(person))
            // NEW_NAME marks an added person and EDIT_NAME an edited one, so the caller can tell them apart
            // from the result alone.
            if (newPerson) {
                intent.putExtra("request", Constants.NEW_NAME)
            } else {
                intent.putExtra("request", Constants.EDIT_NAME)
            }
            // The result is set before finish so that the caller receives it.
            setResult(RESULT_OK, intent)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
