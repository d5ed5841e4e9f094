/*
 * Lists the visible configured fields a search can be run by and stores the one the user picks.
 * The fields come from Config.fieldItems, are filtered, and are passed to
 * CollectionSearchByAdapter. The adapter's listener saves the chosen column name to the wishlist
 * or the collection setting, depending on CollectionData.isWishlist. It then returns RESULT_OK
 * with a request code and closes.
 */
package com.elnedex.videogame.main

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityCollectionSearchByBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem

class CollectionSearchByActivity : BaseActivity() {

    private lateinit var binding : ActivityCollectionSearchByBinding

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = ActivityCollectionSearchByBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_change_main, "Search By")

        val it = Config.fieldItems.iterator()
        val tempFieldList = ArrayList<FieldItem>()
        while (it.hasNext()) {
            val item = it.next()
            if (item.isVisible) {
                // Hidden fields and fields with any of the five listed view types are left out.
                // Every other visible field is kept in its original order, so the list follows
                // Config.fieldItems.
                when (item.viewType) {
                    "drilldown", "toggle", "dateadded", "currencypicker", "datepicker" -> {

                        //Do nothing
                    }
                    else -> tempFieldList.add(item)
                }
            }
        }
        // A read-only copy of the filtered fields is what the adapter receives.
        val fieldListCollection = tempFieldList.toList()

        binding.rvCollectionSearchBy.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = CollectionSearchByAdapter(fieldListCollection, object: CollectionSearchByListener{

                // Only the column name is stored, not the FieldItem. Which setting it goes to
                // depends on whether the wishlist is active at the moment of the tap.
                override fun itemSelected(item: FieldItem) {

                    if (CollectionData.isWishlist) {

                        Config.wishlistSearchBy = item.columnName
                    } else {
                        Config.collectionSearchBy = item.columnName

                    }

                    val returnIntent = Intent()
                    // The request code lets the caller tell this result apart from others.
                    returnIntent.putExtra("request", Constants.COLLECTION_SEARCH_BY)
                    setResult(RESULT_OK, returnIntent)
                    finish()
                }
            })
        }
    }
}
