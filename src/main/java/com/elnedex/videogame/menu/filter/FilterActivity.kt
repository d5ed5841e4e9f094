package com.elnedex.videogame.menu.filter

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityFilterBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.addDivider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The filters of the list that opened the filter screens (extra "fromActivity"): DATABASE_ITEM_SELECT
 * the database results, WISHLIST the wishlist, any other value the collection.
 */
internal fun filterItemsFor(fromActivity: Int): Map<String, ArrayList<String>> = when (fromActivity) {
    Constants.DATABASE_ITEM_SELECT -> Config.dbFilterItems
    Constants.WISHLIST -> Config.wishlistFilterItems
    else -> Config.filterItems
}

internal fun saveFilterItems(fromActivity: Int, filters: Map<String, ArrayList<String>>) {
    when (fromActivity) {
        Constants.DATABASE_ITEM_SELECT -> Config.dbFilterItems = filters
        Constants.WISHLIST -> Config.wishlistFilterItems = filters
        else -> Config.filterItems = filters
    }
}

/**
 * Lists the filterable fields with their chosen values; a tap opens the value picker. On back the
 * collection or wishlist is filtered again and request FILTER returns; the database results return
 * request DATABASE_SEARCH_FILTER and are filtered by their own screen.
 */
class FilterActivity : BaseActivity(), FilterTouchListener {
    private lateinit var binding: ActivityFilterBinding
    private var fromActivity = Constants.COLLECTION
    var fields = listOf<FieldItem>()

    // The picker saves the filters itself; the rows only need to show them again.
    private val activityForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        binding.filterRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFilterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_filter, getString(R.string.toolbar_filter))

        fromActivity = intent.getIntExtra("fromActivity", Constants.COLLECTION)
        // Database results are only offered the values the config lists; wishlist-only fields
        // are left out of the collection's filters.
        fields = Config.fieldItems.filter {
            it.canFilter && it.isVisible && when (fromActivity) {
                Constants.DATABASE_ITEM_SELECT -> it.values.isNotEmpty() || it.viewType == "toggle"
                Constants.WISHLIST -> true
                else -> !it.wishlistOnly
            }
        }

        binding.filterRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.filterRecyclerView.adapter = FilterRecyclerAdapter(fields, fromActivity, this)
        binding.filterRecyclerView.addDivider()
    }

    override fun itemSelected(field: FieldItem) {
        val intent = Intent(this, FilterItemSelectActivity::class.java)
        intent.putExtra("fromActivity", fromActivity)
        intent.putExtra("fieldItem", field)
        activityForResult.launch(intent)
    }

    override fun onBackPressed() {
        if (fromActivity == Constants.DATABASE_ITEM_SELECT) {
            setResult(RESULT_OK, Intent().putExtra("request", Constants.DATABASE_SEARCH_FILTER))
            super.onBackPressed()
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val loadingDialog = LoadingDialog(this@FilterActivity)
            loadingDialog.showLoadingDialog("Filtering...")
            CollectionData.applyFilters(fromActivity == Constants.WISHLIST, this@FilterActivity)
            loadingDialog.dismissDialog()
            setResult(RESULT_OK, Intent().putExtra("request", Constants.FILTER))
            super.onBackPressed()
        }
    }
}
