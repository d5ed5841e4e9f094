/*
 * Edits default values for the visible fields of the "personal" section and saves them per
 * Config.displayName. onCreate builds one row per such field, loads the saved map from Paper and
 * hands both to DefaultFieldDataAdapter, whose callbacks route each kind of edit. Text, select,
 * price and similar fields open an editor activity whose result comes back through
 * activityForResult into onResult. Dates come from an in-place DatePickerDialog, and ratings and
 * switches write straight into the map. The map goes back to Paper only when back is pressed.
 */
package com.elnedex.videogame.settings

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.achievements.Achievements
import com.elnedex.videogame.databinding.ActivityDefaultFieldDataActvityBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.DefaultDataRow
import com.elnedex.videogame.helper.EditInfoRowType
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.infoeditviews.LoanedToActivity
import com.elnedex.videogame.infoeditviews.MultiLineActivity
import com.elnedex.videogame.infoeditviews.PriceActivity
import com.elnedex.videogame.infoeditviews.ShortTextViewActivity
import com.elnedex.videogame.infoeditviews.SingleSelectActivity
import com.elnedex.videogame.infoeditviews.TextListActivity
import com.elnedex.videogame.infoeditviews.TextViewActivity
import io.paperdb.Paper
import java.util.Calendar

class DefaultFieldDataActivity : BaseActivity() {

    private lateinit var binding: ActivityDefaultFieldDataActvityBinding

    /**
     * Maps a field's columnName to its default value, which is an Int, Float or String as written
     * here. It is reassigned in onCreate before the adapter is built, so the adapter and this
     * activity share the map read from Paper.
     */
    var defaultData: MutableMap<String, Any> = mutableMapOf()
    /**
     * Registered as a property initializer, so registration happens before the activity starts, as
     * the Activity Result API requires. Only a RESULT_OK result with non-null data reaches
     * onResult; a cancelled editor changes nothing.
     */
    private val activityForResult =
            registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.let { onResult(intent = it) }
                }
            }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDefaultFieldDataActvityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(R.id.tb_default_data, getString(R.string.toolbar_default_data))
        Achievements.setSettingsItemViewed("default_field_data_viewed", this)

        val defData = mutableListOf<DefaultDataRow>()

        // Any viewType other than rating or toggle becomes a detail row. If itemSelected below has
        // no branch for it, tapping that row does nothing.
        Config.fieldItems.filter { it.section == "personal" && it.isVisible }.forEach {
            when (it.viewType) {
                "rating" -> defData.add(DefaultDataRow(EditInfoRowType.RATING_CELL, it))
                "toggle" -> defData.add(DefaultDataRow(EditInfoRowType.SWITCH_CELL, it))
                else -> defData.add(DefaultDataRow(EditInfoRowType.DETAIL_CELL, it))
            }
        }

        // Paper returns the given default only when nothing is stored under this key, so the first
        // visit starts with quantity set to 1.
        defaultData = Paper.book().read(Config.displayName + "_default_field_data", mutableMapOf("quantity" to 1))
        val recyclerView = binding.rvDefaultFieldData
        recyclerView.addDivider()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = DefaultFieldDataAdapter(defData, defaultData, object : DefaultFieldDataListener {
            override fun itemSelected(fieldItem: FieldItem) {
                // Each editor screen receives the FieldItem under "fieldItem" and replies through
                // activityForResult. The datepicker case is handled here without leaving the
                // screen.
                when (fieldItem.viewType) {
                    "shorttext" -> {
                        val intent = Intent(this@DefaultFieldDataActivity, ShortTextViewActivity::class.java)
                        intent.putExtra("fieldItem", fieldItem)
                        activityForResult.launch(intent)
                    }
                    "singleselect" -> {
                        val intent = Intent(this@DefaultFieldDataActivity, SingleSelectActivity::class.java)
                        intent.putExtra("fieldItem", fieldItem)
                        activityForResult.launch(intent)
                    }
                    "multiline" -> {
                        val intent = Intent(this@DefaultFieldDataActivity, MultiLineActivity::class.java)
                        intent.putExtra("fieldItem", fieldItem)
                        activityForResult.launch(intent)
                    }
                    "loaned" -> {
                        val intent = Intent(this@DefaultFieldDataActivity, LoanedToActivity::class.java)
                        intent.putExtra("fieldItem", fieldItem)
                        activityForResult.launch(intent)
                    }
                    "textlist" -> {
                        val intent = Intent(this@DefaultFieldDataActivity, TextListActivity::class.java)
                        intent.putExtra("fieldItem", fieldItem)
                        activityForResult.launch(intent)
                    }
                    "text" -> {
                        val intent = Intent(this@DefaultFieldDataActivity, TextViewActivity::class.java)
                        intent.putExtra("fieldItem", fieldItem)
                        activityForResult.launch(intent)
                    }
                    "currencypicker" -> {
                        val intent = Intent(this@DefaultFieldDataActivity, PriceActivity::class.java)
                        intent.putExtra("fieldItem", fieldItem)
                        activityForResult.launch(intent)
                    }

                    "datepicker" -> {
                        // Get Current Date
                        val c = Calendar.getInstance()
                        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is
                        // passed on unchanged to open on today.
                        val mYear = c[Calendar.YEAR]
                        val mMonth = c[Calendar.MONTH]
                        val mDay = c[Calendar.DAY_OF_MONTH]
                        // The listener adds 1 to the zero-based month and does no zero padding.
                        // For example, the third month and fifth day are stored as "<year>-3-5".
                        val mDateSetListener =
                                OnDateSetListener { _, year, monthOfYear, dayOfMonth ->

                                    defaultData[fieldItem.columnName] = "$year-${monthOfYear + 1}-$dayOfMonth"
                                    // Redraws all rows so the detail row shows the new date string
                                    // from the shared map.
                                    binding.rvDefaultFieldData.adapter!!.notifyDataSetChanged()

                                }
                        DatePickerDialog(this@DefaultFieldDataActivity, mDateSetListener,
                                mYear, mMonth, mDay).show()
                    }
                }
            }

            // Stored straight into the map with no redraw, and saved only when back is pressed.
            override fun ratingChanged(field: FieldItem, value: Int) {
                defaultData[field.columnName] = value
            }

            // Like ratings, the switch value is an Int written under the field's columnName.
            override fun switchToggled(field: FieldItem, value: Int) {
                defaultData[field.columnName] = value
            }
        })
    }

    /**
     * The result must carry a FieldItem under "fieldItem", or the cast throws. "request" chooses
     * how "data" is read. INT_RESULT reads a Float when keyboardType is "decimalpad", and an Int
     * otherwise. STRING_RESULT reads a String, or "" if it is missing. Any other value leaves the map
     * unchanged but still redraws.
     */
    private fun onResult(intent: Intent) {
        // With no "request" extra this reads 0. Unless 0 matches a Constants value, the map stays
        // unchanged.
        val request = intent.getIntExtra("request", 0)
        val data = intent.getSerializableExtra("fieldItem") as FieldItem
        when (request) {
            // For example, a field with keyboardType "decimalpad" returning 12.5 stores the Float
            // 12.5. Any other keyboardType returning 3 stores the Int 3.
            Constants.INT_RESULT -> defaultData[data.columnName] =
                    if (data.keyboardType == "decimalpad") intent.getFloatExtra("data", 0f) else intent.getIntExtra(
                            "data",
                            0,
                    )
            Constants.STRING_RESULT -> defaultData[data.columnName] = intent.getStringExtra("data") ?: ""

        }
        // Only columnName is known here, not a row position, so every row is redrawn.
        binding.rvDefaultFieldData.adapter!!.notifyDataSetChanged()
    }

    public override fun onBackPressed() {
        // Writes the whole map, including untouched loaded values, under the same per-displayName
        // key that onCreate reads.
        Paper.book().write(Config.displayName + "_default_field_data", defaultData);
        super.onBackPressed()

    }

}
