/*
 * Offers three date styles and returns the chosen label to the starting activity.
 * FieldStyleAdapter draws the list, and its row click reaches an anonymous listener here that sets
 * the result and finishes.
 */
package com.elnedex.videogame.customcollection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.databinding.ActivityFieldValuesBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.addDivider

class FieldValuesActivity : BaseActivity(), FieldStyleTouchListener {
	private lateinit var binding : ActivityFieldValuesBinding
    var fieldItem: FieldItem = FieldItem()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFieldValuesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The caller must supply a FieldItem under "field"; if the extra is missing, this cast
        // fails.
        fieldItem = intent.getSerializableExtra("field") as FieldItem

		// This order is the row order; each string must match a label handled in
		// FieldStyleAdapter.bind.
		val list = listOf("Full","Month and Year","Year")

        binding.rvFieldStyle.layoutManager = LinearLayoutManager(this)
        binding.rvFieldStyle.addDivider()
        binding.rvFieldStyle.adapter = FieldStyleAdapter(list, object : FieldStyleTouchListener{
	        override fun itemSelected(item: String) {
				val resultIntent = Intent()
				// The label string itself is returned, so the caller has to compare it against
				// these exact strings.
				resultIntent.putExtra("data",item)
				// The request code distinguishes this style result from the field type result.
				resultIntent.putExtra("request", Constants.SELECT_FIELD_STYLE)
				// Calling finish() right after setResult closes the picker, so the caller receives
				// the result at once.
				setResult(Activity.RESULT_OK,resultIntent)
				finish()
	        }
        })
	}

	override fun itemSelected(item: String) {
		TODO("not implemented")
	}
}
