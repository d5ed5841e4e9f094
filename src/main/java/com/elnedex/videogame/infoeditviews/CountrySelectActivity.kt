/*
 * Reads the field being edited from the intent, builds one flat list of letter-header rows and
 * country-name rows, and shows it with CountrySelectAdapter and a fast-scroll index bar. The tap
 * callback and the index bar both read listItems by adapter position, so the list must be filled
 * before either is set up and must not change afterwards. A tapped name or the clear button ends
 * the screen through onFinished. The chosen text goes back with the same fieldItem, so the caller
 * can tell which field to update.
 */
package com.elnedex.videogame.infoeditviews

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityCountrySelectBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.ListRow
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.addDivider
import com.reddit.indicatorfastscroll.FastScrollItemIndicator
import java.text.Collator
import java.util.Locale

/**
 * Picks one country by name from the countries the device knows, grouped under their first letter.
 */
class CountrySelectActivity : BaseActivity() {
    private lateinit var binding: ActivityCountrySelectBinding
    var fieldItem: FieldItem = FieldItem()
    var listItems: MutableList<ListRow> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCountrySelectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The caller must pass a serializable "fieldItem" extra; without it the non-null cast
        // throws.
        fieldItem = ((intent.extras)?.getSerializable("fieldItem") as FieldItem)
        setupToolbar(R.id.tb_country_select, fieldItem.fieldName)
        populateData()
        binding.rvCountrySelect.layoutManager = LinearLayoutManager(this)
        binding.rvCountrySelect.adapter = CountrySelectAdapter(listItems, fieldItem, object : CountrySelectTouchListener {
            override fun itemSelected(position: Int) {
                // The position indexes listItems directly, so the returned text is whatever that
                // row holds.
                onFinished(listItems[position].string)
            }
        })
        binding.rvCountrySelect.addDivider()
        // The index bar lists the section letters and scrolls to the touched one.
        binding.ibCountrySelect.setupWithRecyclerView(binding.rvCountrySelect) { position ->
            listItems[position].takeIf { it.type == RowType.SECTION_HEADER }?.let { FastScrollItemIndicator.Text(it.string) }
        }

        binding.btnClearCountrySelect.setOnClickListener {
            // Clearing returns an empty string through the same result path as a pick.
            onFinished("")
        }
    }

    private fun populateData() {
        listItems.clear()
        // Names are in the device language, and Collator sorts them by that locale's rules.
        // groupBy keeps the order in which keys first appear, so the headers follow that sort. For
        // example, "Chad" and "Chile" share one "C" header.
        val countries = Locale.getISOCountries().map { Locale("", it).displayCountry }
            .sortedWith(Collator.getInstance())
        // Each first letter gets a header row ahead of its countries.
        for ((letter, names) in countries.groupBy { it.first().uppercase() }) {
            listItems.add(ListRow(RowType.SECTION_HEADER, letter))
            names.forEach { listItems.add(ListRow(RowType.STRING_CELL, it)) }
        }
    }

    fun onFinished(value: String) {
        val intent = Intent()
        intent.putExtra("data", value)
        intent.putExtra("fieldItem", fieldItem)
        // Same request code as SingleSelectActivity, so "data" is read as a String.
        intent.putExtra("request", Constants.STRING_RESULT)
        setResult(RESULT_OK, intent)
        finish()
    }
}
