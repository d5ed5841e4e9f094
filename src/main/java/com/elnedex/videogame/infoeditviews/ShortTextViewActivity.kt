/*
 * Edits one short numeric field. The activity reads a FieldItem and a starting value from the
 * launching intent, sets the input to decimal or whole-number entry based on keyboardType, and
 * caps input at nine characters. On back press it puts the typed value into a result intent, marks
 * it as a string or integer result, and returns the FieldItem so the caller knows which field
 * changed.
 */
package com.elnedex.videogame.infoeditviews

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityShortTextFieldBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import org.apache.commons.lang3.math.NumberUtils

class ShortTextViewActivity : BaseActivity() {
    private lateinit var binding: ActivityShortTextFieldBinding
    var fieldItem: FieldItem = FieldItem()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShortTextFieldBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The caller must supply a "fieldItem" extra, because a missing one makes this
        // non-nullable cast throw at startup.
        fieldItem = ((intent.extras)?.getSerializable("fieldItem") as FieldItem)
        setupToolbar(R.id.tb_short_text, fieldItem.fieldName)

        binding.etShortText.requestFocus()
        // Only "decimalpad" allows a decimal point; every other keyboardType, including null, gets
        // whole-number input.
        if (fieldItem.keyboardType == "decimalpad") {
            binding.etShortText.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
        } else {
            binding.etShortText.inputType = InputType.TYPE_CLASS_NUMBER
        }
        val tempValue = intent.extras?.getString("value", "") ?: ""
        binding.etShortText.setText(tempValue)
        // Moves the cursor past the prefilled text so new typing appends to it.
        binding.etShortText.setSelection(
                binding.etShortText.text.length
        )
        // Adds to the existing filters instead of replacing them, and the limit of 9 matches the
        // counter maximum set below.
        binding.etShortText.filters = binding.etShortText.filters + InputFilter.LengthFilter(9)
        binding.tilShortText.counterMaxLength = 9
        // The counter shows only above five characters: "123456" shows it and "12345" hides it,
        // and the watcher below updates this on every edit.
        binding.tilShortText.isCounterEnabled = tempValue.length > 5
        binding.etShortText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binding.tilShortText.isCounterEnabled = s.length > 5
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        binding.tvExtraText.text = fieldItem.appendText
    }

    override fun onBackPressed() {
        val intent = Intent()
        // Comic issue numbers come back as raw text with request STRING_RESULT, so "007" stays "007"
        // instead of becoming 7.
        val issueField = Config.configType == "comic" && fieldItem.fieldName == "Issue Number"
        // Issue-number text skips all parsing and goes back exactly as typed.
        if (issueField) {
            intent.putExtra("data", binding.etShortText.text.toString())
            intent.putExtra("request", Constants.STRING_RESULT)
        } else {
            if (fieldItem.keyboardType == "decimalpad") {
                val data = binding.etShortText.text.toString()
                // Whitespace-only text is sent back as an empty string.
                intent.putExtra("data", if (data.isBlank()) "" else data)
                intent.putExtra("request", Constants.STRING_RESULT)
            } else {
                // Blank input sends null so the caller can clear the field. Otherwise
                // NumberUtils.toInt parses the text and returns 0 when it cannot, so "42" gives
                // 42, and nine digits such as "999999999" always fit in an Int.
                intent.putExtra("data", if (binding.etShortText.text.toString().isBlank()) null else NumberUtils.toInt(binding.etShortText.text.toString()))
                intent.putExtra("request", Constants.INT_RESULT)
            }
        }
        intent.putExtra("fieldItem", fieldItem)
        setResult(RESULT_OK, intent)
        // The result has to be set before the superclass call finishes the activity.
        super.onBackPressed()
    }
}
