/*
 * Edits one text field in a single input box, starting from the value passed in the intent. It
 * hands the text back as the activity result when the user goes back. The field's character limit
 * caps the input, and a counter shows only near that limit.
 */
package com.elnedex.videogame.infoeditviews

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityTextViewBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem

class TextViewActivity : BaseActivity() {

    private lateinit var binding: ActivityTextViewBinding
    var fieldItem: FieldItem = FieldItem()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTextViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        fieldItem = intent.extras?.getSerializable("fieldItem") as FieldItem
        setupToolbar(R.id.tb_text_view, fieldItem.fieldName)

        binding.tvTitleTextView.requestFocus()

        val value = intent.extras?.getString("value", "") ?: ""
        binding.tvTitleTextView.setText(value)
        // Places the cursor after the preset text so typing continues at the end.
        binding.tvTitleTextView.setSelection(binding.tvTitleTextView.text.length)
        // Zero or negative limits fall back to 500; the counter then shows from 481 characters, 20
        // below the limit.
        val maxChar = fieldItem.maxCharacters.takeIf { it > 0 } ?: 500
        binding.tvTitleTextView.filters += InputFilter.LengthFilter(maxChar)
        binding.tilTitle.setCounterMaxLength(maxChar)
        binding.tilTitle.isCounterEnabled = value.length > maxChar - 20
        binding.tvTitleTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binding.tilTitle.isCounterEnabled = s.length > maxChar - 20
            }
        })
    }

    override fun onBackPressed() {
        // Any text, even empty, is returned; setting the result before super.onBackPressed lets
        // the caller receive it.
        onFinished(binding.tvTitleTextView.text.toString())
        super.onBackPressed()
    }

    private fun onFinished(value: String) {
        val intent = Intent()
        intent.putExtra("data", value)
        intent.putExtra("fieldItem", fieldItem)
        intent.putExtra("request", Constants.STRING_RESULT)
        setResult(Activity.RESULT_OK, intent)
    }
}
