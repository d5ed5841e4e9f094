/*
 * Edits a free-text field in a multi-line box limited to the field's character maximum, and
 * returns the text as the activity result when the user goes back. onCreate reads the FieldItem
 * and initial value extras, sets the length limit, and turns on the character counter only when
 * the text nears that limit.
 */
package com.elnedex.videogame.infoeditviews

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityMultiLineBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem

class MultiLineActivity : BaseActivity() {

    private lateinit var binding: ActivityMultiLineBinding
    var fieldItem = FieldItem()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMultiLineBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val extras = intent.extras
        // The launching intent must carry a "fieldItem" extra; the cast fails if it is missing.
        fieldItem = extras?.getSerializable("fieldItem") as FieldItem
        setupToolbar(R.id.tb_multi_line, fieldItem.fieldName)
        
        val value = intent.extras?.getString("value","") ?: ""
        binding.theTextView.setText(value)

        // A non-positive maxCharacters falls back to 500.
        val maxChar = fieldItem.maxCharacters.takeIf { it > 0 } ?: 500
        // Appending keeps any filters the layout already set instead of replacing them.
        binding.theTextView.filters = binding.theTextView.filters + InputFilter.LengthFilter(maxChar)
        // The counter limit matches the filter, so the counter shows the same maximum that typing
        // is held to.
        binding.tilMultiLine.counterMaxLength = maxChar
        // Show the counter only when the text gets within 20 characters of the limit
        binding.tilMultiLine.isCounterEnabled =  value.length > (maxChar - 20)
        binding.theTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // With maxChar 500, the counter appears at 481 characters and hides again once the
                // text drops to 480.
                binding.tilMultiLine.isCounterEnabled = s.length > (maxChar - 20)
            }
        })
    }

    override fun onBackPressed() {
        // Going back returns the current text, including edits the user typed.
        onFinished(binding.theTextView.text.toString())
        super.onBackPressed()
    }

    private fun onFinished(value: String) {
        val output = Intent()
        output.putExtra("data", value)
        output.putExtra("fieldItem", fieldItem)
        output.putExtra("request", Constants.STRING_RESULT)
        setResult(Activity.RESULT_OK, output)
    }
}
