/*
 * Shows the wishlist as a sectioned list or grid of CollectionRow items copied from
 * CollectionData.wishlistDisplayItems, with a fast-scroll index bar keyed on header rows. Tapping
 * a non-header row parses its JSON into workingItem and launches InfoActivity through the host
 * MainActivity. Long-pressing asks for confirmation, deletes through CollectionData on an IO
 * coroutine, then refills the list on the main thread and tells the host through
 * WishlistReloadListener. The adapter holds the same listItems instance, so reloads clear and
 * refill it in place rather than replacing it.
 */
package com.elnedex.videogame.wishlist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.FragmentWishlistBinding
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.CollectionRow
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.HeaderItemDecoration
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.isInt
import com.elnedex.videogame.helper.setVisible
import com.elnedex.videogame.helper.workingItem
import com.elnedex.videogame.info.InfoActivity
import com.elnedex.videogame.main.MainActivity
import com.elnedex.videogame.main.MainRecyclerAdapter
import com.elnedex.videogame.main.MainTouchListener
import com.reddit.indicatorfastscroll.FastScrollItemIndicator
import com.reddit.indicatorfastscroll.FastScrollerView

import java.text.Normalizer
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WishlistFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentWishlistBinding? = null
    val binding get() = _binding!!
    /**
     * Set in onAttach from the host context, so it is available before any view callback runs.
     */
    lateinit var listener: WishlistReloadListener
    /**
     * Passed by reference to the adapter, so later changes must mutate this list rather than
     * assign a new one.
     */
    var listItems: MutableList<CollectionRow> = mutableListOf()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must implement WishlistReloadListener, or attaching fails with a
        // RuntimeException.
        if (context is WishlistReloadListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement WishlistReloadListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentWishlistBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulled so reloadWishlist can tell the view is gone and skip its work.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //get list items from CollectionData
        listItems = CollectionData.wishlistDisplayItems.toMutableList()
        // The layout manager is set before the adapter; the grid span lookup only reads the
        // adapter later, during layout.
        setupLayout()

        val wishlistRecyclerView = binding.wishlistRecyclerView
        val adapter = MainRecyclerAdapter(listItems, object : MainTouchListener {
            override fun itemSelected(position: Int) {
                if (listItems[position].rowType != RowType.HEADER) {
                    // The row's JSON becomes a string-keyed map, copied into workingItem before
                    // InfoActivity is launched.
                    val itemMap = ObjectMapper().readValue<Map<String, Any>>(listItems[position].jsonString)
                    workingItem = itemMap.toMutableMap()
                    val infoIntent = Intent(activity, InfoActivity::class.java)
                    (requireActivity() as MainActivity).activityForResult.launch(infoIntent)
                }
            }

            override fun itemLongTouched(position: Int) {
                if (listItems[position].rowType != RowType.HEADER) {
                    //show dialog to confirm delete
                    Helper.showDialog("Delete", "Do you want to delete this item?", "Yes", "No", requireContext()) { result ->
                        if (result) {

                            //show loading dialog
                            val loadingDialog = LoadingDialog(requireContext())
                            loadingDialog.showLoadingDialog("Deleting...")

                            //delete item
                            val coroutineScope = CoroutineScope(Dispatchers.IO)
                            coroutineScope.launch {
                                // The item ID comes from the position captured at long-press time.
                                // The result map is checked for "result" == "success".
                                val deleteResult = CollectionData.deleteItem(listItems[position].itemId, wishlistRecyclerView.context)

                                withContext(Dispatchers.Main) {
                                    // On success the rows are refilled in place from
                                    // CollectionData.wishlistDisplayItems and the host is told via
                                    // wishlistUpdated. On failure the "message" entry, or "error"
                                    // if absent, is shown. The loading dialog is dismissed in both
                                    // cases.
                                    if (deleteResult["result"] == "success") {
                                        //remove item from list
                                        listItems.clear()
                                        listItems.addAll(CollectionData.wishlistDisplayItems)
                                        wishlistRecyclerView.adapter?.notifyDataSetChanged()
                                        listener.wishlistUpdated()
                                    } else {
                                        Helper.showSimpleAlert("Error", deleteResult["message"] ?: "error", wishlistRecyclerView.context)
                                    }

                                    //dismiss loading dialog
                                    loadingDialog.dismissDialog()
                                }
                            }

                        }
                    }
                }
            }
        })
        wishlistRecyclerView.adapter = adapter

        // The decoration gets a predicate that reads listItems at call time, so it follows later
        // refills.
        wishlistRecyclerView.addItemDecoration(HeaderItemDecoration(binding.wishlistRecyclerView, isHeader()))

        // The index bar asks for an indicator per position; non-header rows return null and get
        // none.
        binding.fsWishlist.setupWithRecyclerView(binding.wishlistRecyclerView, { position ->
            val sectionItem = listItems[position]
            // Headers titled "N/A" get no indicator. A leading digit maps to "#". Otherwise the
            // first character of the NFD form is used, which splits off accents, so "Élite" yields
            // "E". The result is uppercased in the default locale.
            if (sectionItem.rowType == RowType.HEADER && sectionItem.headerTitle != "N/A") {
                val text = sectionItem.headerTitle.substring(0, 1).let {
                    if (it.isInt())
                        "#"
                    else
                        Normalizer.normalize(sectionItem.headerTitle, Normalizer.Form.NFD).substring(0, 1)
                }
                FastScrollItemIndicator.Text(text.uppercase(Locale.getDefault()))
            } else {
                //return null if the row is not a header
                null
            }
        })
    }

    /**
     * Screen width in dp divided by an 86 dp poster, rounded to the nearest integer: a 411 dp
     * screen gives 4.78 + 0.5, truncated to 5 columns.
     */
    fun getNumberOfColumns(): Int {
        val displayMetrics = resources.displayMetrics
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        val posterWidth = 86
        return (dpWidth / posterWidth + 0.5).toInt()
    }

    fun setupLayout() {
        // Only the value "Grid" picks a grid; any other value falls through to a single-column
        // list.
        if (Config.collectionLayout == "Grid") {
            val gridLayout = GridLayoutManager(activity, getNumberOfColumns())
            gridLayout.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) : Int {
                    val adapter = binding.wishlistRecyclerView.adapter!!
                    // Section headers span the full row, so every header starts on its own line;
                    // other rows take one cell.
                    if (adapter.getItemViewType(position) == R.layout.item_section_header) {
                        //return the number of columns if it's a header
                        return getNumberOfColumns()
                    } else {
                        //just return 1 if it's not a header
                        return 1
                    }
                }
            }

            binding.wishlistRecyclerView.layoutManager = gridLayout
            // A right padding of 30 pixels is applied only in grid mode.
            binding.wishlistRecyclerView.setPadding(0, 0, 30, 0)
            // Choosing an index letter stops any fling, then puts the header's row at the top edge
            // (offset 0).
            binding.fsWishlist.itemIndicatorSelectedCallbacks += object : FastScrollerView.ItemIndicatorSelectedCallback {
                override fun onItemIndicatorSelected(
                    indicator: FastScrollItemIndicator,
                    indicatorCenterY: Int,
                    itemPosition: Int
                ) {
                    binding.wishlistRecyclerView.stopScroll()
                    gridLayout.scrollToPositionWithOffset(itemPosition, 0)
                }
            }

        } else {
            val linearLayoutManager = LinearLayoutManager(context)
            binding.wishlistRecyclerView.layoutManager = linearLayoutManager
            // Same jump-to-section handling as the grid branch, but for the linear manager.
            binding.fsWishlist.itemIndicatorSelectedCallbacks += object : FastScrollerView.ItemIndicatorSelectedCallback {
                override fun onItemIndicatorSelected(
                    indicator: FastScrollItemIndicator,
                    indicatorCenterY: Int,
                    itemPosition: Int
                ) {
                    binding.wishlistRecyclerView.stopScroll()
                    linearLayoutManager.scrollToPositionWithOffset(itemPosition, 0)
                }
            }
        }
    }

    /**
     * Returns a lambda rather than a value, so each call reads the current listItems.
     */
    private fun isHeader(): (itemPosition: Int) -> Boolean {
        return { itemPosition ->
            val item = listItems[itemPosition]
            item.rowType == RowType.HEADER
        }
    }

    /**
     * Does nothing once the view is destroyed. Otherwise it refills rows in place, optionally
     * scrolls to the top and recomputes index bar visibility.
     */
    fun reloadWishlist(scrollToTop: Boolean) {
        if (_binding != null) {
            listItems.clear()
            listItems.addAll(CollectionData.wishlistDisplayItems)
            binding.wishlistRecyclerView.adapter?.notifyDataSetChanged()
            if (scrollToTop) {
                binding.wishlistRecyclerView.scrollToPosition(0)
            }
            updateIndexBarVisibility()
        }
    }

    private fun updateIndexBarVisibility() {
        // The index bar follows the field whose columnName equals Config.wishlistSectionSort; with
        // no match it is hidden.
        val currentWishListField = Config.fieldItems.find { it.columnName == Config.wishlistSectionSort }
        if (currentWishListField == null) {
            binding.fsWishlist.visibility = View.GONE
        } else {
            // Shown only when the field enables it, there are more than 10 rows (headers included)
            // and more than 2 headers. For example, 11 rows with 3 headers show it, but 11 rows
            // with 2 headers do not.
            binding.fsWishlist.setVisible(currentWishListField.showIndexBar && listItems.size > 10 && (listItems.filter { it.rowType == RowType.HEADER }.size > 2))
        }
    }
}
