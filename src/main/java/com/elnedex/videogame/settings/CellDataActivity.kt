package com.elnedex.videogame.settings

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.achievements.Achievements
import com.elnedex.videogame.databinding.ActivityCellDataBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.addDivider

class CellDataActivity : BaseActivity(), CellDataTouchListener {
    private lateinit var binding: ActivityCellDataBinding
    /**
     * Slot keys for the cell display; the adapter looks each up in the shown tab's label map.
     */
    var listItems = emptyList<String>()

    // refresh the cell labels when a new selection was made
    private val activityForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->

        if (result.resultCode == RESULT_OK) {
            // The adapter is set in onCreate before any picker can open, so it exists when a
            // result arrives.
            val cellDataAdapter = binding.cellDataRecyclerView.adapter!!
            // The slot list never changes; rebinding only re-reads the stored column for each
            // slot.
            cellDataAdapter.notifyDataSetChanged()

            // and indicate an edit was made
            setResult(RESULT_OK)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCellDataBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_cell_data, getString(R.string.toolbar_cell_data))

        // achievement check
        Achievements.setSettingsItemViewed("main_cell_display_viewed", this@CellDataActivity)

        // text to layout, popular in 2 sections
        listItems = listOf("sub1", "sub2", "sub3", "label1", "label2")

        // the recycler view will house the menu items and actions when touched
        val cellDataRecyclerView = binding.cellDataRecyclerView
        cellDataRecyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter is given the same listItems, so a reported position indexes straight into
        // it.
        cellDataRecyclerView.adapter = CellDataAdapter(listItems, this)

        // add spacers to the top and bottom of the collection to improve aesthetics
        cellDataRecyclerView.addDivider()
    }

    // when one of the cell data items is selected, open the prompt to choose another item to display
    override fun itemSelected(position: Int) {
        // start the new activity
        val i = Intent(this, CellDataSelectActivity::class.java)

        // pass the listItems array item name to the secondary activity, depending on where the activity was launched
        i.putExtra("label", listItems[position])

        // The result comes back through activityForResult, which redraws rows and passes RESULT_OK
        // on to this activity's caller.
        activityForResult.launch(i)
    }
}
