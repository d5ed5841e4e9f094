/*
 * Lists each string in the passed FieldItem's values1 as a tappable row. A tap opens
 * ThirdDrillDownActivity with the fieldItem and the tapped string. When that screen returns OK,
 * this activity marks its own result OK with no data. FirstDrillDownActivity treats that OK as its
 * cue to rebuild its rows from workingItem. The rows are built once in onCreate, and the activity
 * keeps no other list state.
 */
package com.elnedex.videogame.infoeditviews.drilldown

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivitySecondDrillDownBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.ListRow
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.addDivider

class SecondDrillDownActivity : BaseActivity() {

    private lateinit var binding: ActivitySecondDrillDownBinding

    var fieldItem = FieldItem()

    private val startForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only the result code is set and the activity stays open, so more items can be picked
            // before the OK reaches the caller on finish.
            setResult(Activity.RESULT_OK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySecondDrillDownBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The same cast as on the first screen, so a missing extra throws here too.
        fieldItem = intent?.extras?.getSerializable("fieldItem") as FieldItem

        setupToolbar(
            R.id.tb_second_drill_down,
            fieldItem.fieldName
        )

        // Built once; an empty values1 gives an empty list.
        val list = fieldItem.values1.map {

            ListRow(
                type = RowType.STRING_CELL,
                string = it,
            )
        }

        binding.secondDrillDownRecyclerView.run {

            layoutManager = LinearLayoutManager(this@SecondDrillDownActivity)

            adapter = SecondDrillDownAdapter(
                list,
                object : SecondDrillDownListener {

                    override fun itemSelected(item: String) {

                        Intent(this@SecondDrillDownActivity, ThirdDrillDownActivity::class.java).apply {

                            putExtra("fieldItem", fieldItem)

                            // The tapped string travels under "selected_item", next to the field.
                            putExtra("selected_item", item)

                        }.run {

                            startForResult.launch(this)
                        }
                    }
                })
        }

        binding.secondDrillDownRecyclerView.addDivider()
    }
}
