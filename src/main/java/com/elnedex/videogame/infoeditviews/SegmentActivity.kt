/*
 * Edits a number paired with one of two or three units for the field passed in the launching
 * intent, and returns it as "<number> <unit>". Two regexes split the incoming value into a
 * trailing unit and the first number. The unit options come from fieldItem.segValues and are laid
 * onto a toggle group of buttons. selectedUnit holds the chosen unit from load until back is
 * pressed, when the text and the unit are joined into the result.
 */
package com.elnedex.videogame.infoeditviews

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivitySegmentBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem

class SegmentActivity: BaseActivity() {
    private lateinit var binding: ActivitySegmentBinding

    var fieldItem = FieldItem()
    /**
     * Set to one of the segment labels once the buttons are laid out, whenever segValues has two
     * or three entries.
     */
    private var selectedUnit = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySegmentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast has no null check, so the activity must be started with a "fieldItem" extra.
        fieldItem = intent.extras?.getSerializable("fieldItem") as FieldItem

        setupToolbar(R.id.tb_segment, fieldItem.fieldName)

        val value: String = intent.extras?.getString("value", "") ?: ""

        // Matches the trailing run of letters and spaces, so "12.5 kg" gives " kg", which is
        // trimmed to "kg". A value ending in a digit gives an empty match.
        val suffixRegex = "[a-z\\s]*$".toRegex(RegexOption.IGNORE_CASE)
        selectedUnit = suffixRegex.find(value)?.value.orEmpty().trim()

        if (selectedUnit.isEmpty()) {
            // Requires segValues to hold at least one entry.
            selectedUnit = fieldItem.segValues[0]
        }

        // Takes the first number found, with optional decimals, so "12.5 kg" gives "12.5".
        val numberRegex = "\\d+(\\.\\d+)?".toRegex()
        binding.etSegActivity.setText(numberRegex.find(value)?.value.orEmpty())
        binding.etSegActivity.setSelection(binding.etSegActivity.text.length)
        // Appended to any filters set by the layout, capping input at 9 characters.
        binding.etSegActivity.filters += InputFilter.LengthFilter(9)
        binding.tilSegActivity.counterMaxLength = 9
        // The counter appears only once the text passes 5 characters, both here and on each later
        // change.
        binding.tilSegActivity.isCounterEnabled = binding.etSegActivity.text.length > 5
        binding.etSegActivity.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, count: Int) {
                binding.tilSegActivity.isCounterEnabled = s.length > 5
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Maps each segment label to the id of the button showing it, so the button for the loaded
        // unit can be checked.
        val segmentIdMap = mutableMapOf<String, Int>()
        // Only sizes 2 and 3 are handled. Any other size leaves the map empty and the buttons as
        // the layout sets them.
        when (fieldItem.segValues.size) {
            2 -> {
                with(binding.tgButtonOne) {
                    text = fieldItem.segValues[0]
                    segmentIdMap[fieldItem.segValues[0]] = id
                }
                with(binding.tgButtonTwo) {
                    text = fieldItem.segValues[1]
                    segmentIdMap[fieldItem.segValues[1]] = id
                }
                binding.tgButtonThree.visibility = View.GONE
            }

            3 -> {
                with(binding.tgButtonOne) {
                    text = fieldItem.segValues[0]
                    segmentIdMap[fieldItem.segValues[0]] = id
                }

                with(binding.tgButtonTwo) {
                    text = fieldItem.segValues[1]
                    segmentIdMap[fieldItem.segValues[1]] = id
                }

                with(binding.tgButtonThree) {
                    text = fieldItem.segValues[2]
                    segmentIdMap[fieldItem.segValues[2]] = id
                }
            }
        }

        // A unit that matches no segment, even ignoring case, falls back to the first button and
        // its unit, so the unit saved is the one shown.
        if (segmentIdMap.isNotEmpty()) selectedUnit = segmentIdMap.keys.firstOrNull { it.equals(selectedUnit, ignoreCase = true) } ?: fieldItem.segValues[0]
        // With an empty map this checks the first button, and selectedUnit keeps the loaded or
        // default unit.
        binding.tgSegment.check(segmentIdMap[selectedUnit] ?: binding.tgButtonOne.id)
        binding.tgSegment.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                // The label of the checked button becomes the unit, and unchecking a button
                // changes nothing.
                selectedUnit = findViewById<Button>(checkedId).text.toString()
            }
        }
    }

    override fun onBackPressed() {
        // An empty box saves as empty and drops the unit. Otherwise, "12.5" with "KG" saves as
        // "12.5 KG".
        onFinished(
            if (binding.etSegActivity.text.toString().isBlank()) {
                ""
        } else {
                "${binding.etSegActivity.text} $selectedUnit"
        }
        )
        super.onBackPressed()
    }

    /**
     * Sends the string back with the same field item and the string-result request code under
     * fixed extra keys.
     */
    fun onFinished(value: String) {
        val intent = with (Intent()) {
            putExtra("data", value)
            putExtra("fieldItem", fieldItem)
            putExtra("request", Constants.STRING_RESULT)
            this
        }
        setResult(Activity.RESULT_OK, intent)
    }
}
