/*
 * Shows the user's collection rows in a RecyclerView, as a grid or a list, with a letter index
 * built from the section header rows. Tapping a row opens its details, a long press deletes it
 * after a confirm dialog, and a shake opens a random row. Rows are copied from
 * CollectionData.displayItems into listItems, and the adapter, header decoration, span lookup and
 * fast scroller all read that one list. Every refresh clears and refills the list in place, then
 * notifies the adapter. Before launching InfoActivity the chosen row's JSON is stored in the
 * shared workingItem, and the host must be a MainActivity that implements
 * CollectionFragmentListener.
 */
package com.elnedex.videogame.main

import android.content.Context
import android.content.Intent
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.FragmentMainBinding
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.CollectionRow
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.HeaderItemDecoration
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.isInt
import com.elnedex.videogame.helper.setVisible
import com.elnedex.videogame.helper.workingItem
import com.elnedex.videogame.info.InfoActivity
import com.elnedex.videogame.login.LearnMoreActivity
import com.reddit.indicatorfastscroll.FastScrollItemIndicator
import com.reddit.indicatorfastscroll.FastScrollerView
import com.squareup.seismic.ShakeDetector

import java.text.Normalizer
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainFragment: Fragment(), ShakeDetector.Listener {

    /**
     * Non-null only between onCreateView and onDestroyView, so the binding getter throws outside
     * that window.
     */
    private var _binding: FragmentMainBinding? = null
    lateinit var listener: CollectionFragmentListener
    private val binding get() = _binding!!
    private val shakeDetector = ShakeDetector(this)
    /**
     * This instance is handed to the adapter, so later refreshes must mutate it rather than
     * reassign it.
     */
    var listItems: MutableList<CollectionRow> = mutableListOf()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if (context is CollectionFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement CollectionFragmentListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reassigned here, before the adapter is built, so the adapter and every lambda below
        // share this copy.
        listItems = CollectionData.displayItems.toMutableList()
        setupLayout()

        binding.mainRecyclerView.adapter = MainRecyclerAdapter(listItems, object : MainTouchListener {
            override fun itemSelected(position: Int) {
                // Header rows only group the list and open nothing.
                if (listItems[position].rowType != RowType.HEADER) {
                    val jsonString = listItems[position].jsonString
                    // The row's JSON is parsed into a map and stored as workingItem. The
                    // intent itself carries no item.
                    workingItem = ObjectMapper().readValue(jsonString, object: TypeReference<Map<String, Any>>(){}).toMutableMap()
                    val intent = Intent(activity, InfoActivity::class.java)
                    (requireActivity() as MainActivity).activityForResult.launch(intent)
                }
            }

            override fun itemLongTouched(position: Int) {
                if (listItems[position].rowType != RowType.HEADER) {
                    val context = requireContext()
                    Helper.showDialog("Delete", "Do you want to delete this item?", "Yes", "No", context) { confirm ->
                        if (confirm) {
                            val loadingDialog = LoadingDialog(context)
                            loadingDialog.showLoadingDialog("Deleting...")
                            // The delete runs on the IO dispatcher, and the UI is updated back on
                            // Main.
                            val coroutineScope = CoroutineScope(Dispatchers.IO)
                            coroutineScope.launch {
                                val result = CollectionData.deleteItem(listItems[position].itemId, context)
                                withContext(Dispatchers.Main) {
                                    // The list is refilled only on success, but the loading dialog
                                    // is dismissed in every case.
                                    if (result["result"] == "success") {
                                        listItems.clear()
                                        listItems.addAll(CollectionData.displayItems)
                                        // The view may be gone by now (tab switch, rotation).
                                        _binding?.mainRecyclerView?.adapter?.notifyDataSetChanged()
                                        listener.collectionUpdated()
                                        if (_binding != null) updateNotLoggedInVisibility()
                                    }
                                    loadingDialog.dismissDialog()
                                }
                            }
                        }
                    }
                }
            }
        })

        // The header check is a lambda that reads listItems when called, so it sees refills
        // without being rebuilt.
        binding.mainRecyclerView.addItemDecoration(HeaderItemDecoration(binding.mainRecyclerView, isHeader()))

        // Set up with item indicator
        binding.fastScroller.setupWithRecyclerView(
            binding.mainRecyclerView,
            { position ->
                val item = (listItems[position].takeIf { it.rowType == RowType.HEADER && it.headerTitle != "N/A" })
                item?.let {
                    FastScrollItemIndicator.Text(
                        (if (isInt(it.headerTitle.substring(0, 1))) {
                            "#"
                        } else {
                            Normalizer.normalize(it.headerTitle, Normalizer.Form.NFD)
                                .substring(0, 1).uppercase(Locale.getDefault())
                        })
                    )
                }
            },
        )

        binding.btnLogIn.setOnClickListener {
            logIn()
        }
    }

    override fun onStart() {
        super.onStart()
        // The shake listener is registered only while the fragment is started and the setting is
        // on, and onStop unregisters it.
        if (Config.shakeToSelect) {
            val sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
            shakeDetector.setSensitivity(15)
            shakeDetector.start(sensorManager)
        }
    }

    override fun onStop() {
        super.onStop()
        shakeDetector.stop()
    }

    override fun onResume() {
        super.onResume()
        updateNotLoggedInVisibility()
    }

    fun logIn() {
        val intent = Intent(requireContext(), LearnMoreActivity::class.java)
        (requireActivity() as MainActivity).activityForResult.launch(intent)
    }

    fun setupLayout() {
        // Any layout value other than "Grid" falls through to the single-column list.
        if (Config.collectionLayout == "Grid") {
            // GridLayout
            val layoutManager = GridLayoutManager(activity, numberOfColumns)
            layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // View types are layout resource IDs, and a section header spans the whole
                    // row. With 3 columns a header takes 3 spans and each item takes 1.
                    return when (binding.mainRecyclerView.adapter?.getItemViewType(position)) {
                        R.layout.item_section_header -> numberOfColumns
                        else -> 1
                    }
                }
            }
            binding.mainRecyclerView.layoutManager = layoutManager
            // The grid gets 30 px of right padding, while the list branch resets padding to zero.
            binding.mainRecyclerView.setPadding(0,0, 30, 0)

            // Picking an index letter stops any fling first, so the scroll in progress cannot
            // carry the list past the target. The chosen header is then pinned to the top with
            // offset 0.
            binding.fastScroller.itemIndicatorSelectedCallbacks += object : FastScrollerView.ItemIndicatorSelectedCallback {
                override fun onItemIndicatorSelected(
                    indicator: FastScrollItemIndicator,
                    indicatorCenterY: Int,
                    itemPosition: Int
                ) {
                    binding.mainRecyclerView.stopScroll()
                    layoutManager.scrollToPositionWithOffset(itemPosition, 0)
                }
            }
        } else {
            // Table
            val layoutManager = LinearLayoutManager(context)
            binding.mainRecyclerView.layoutManager = layoutManager
            binding.mainRecyclerView.setPadding(0,0, 0, 0)

            binding.fastScroller.itemIndicatorSelectedCallbacks += object : FastScrollerView.ItemIndicatorSelectedCallback {
                override fun onItemIndicatorSelected(
                    indicator: FastScrollItemIndicator,
                    indicatorCenterY: Int,
                    itemPosition: Int
                ) {
                    binding.mainRecyclerView.stopScroll()
                    layoutManager.scrollToPositionWithOffset(itemPosition, 0)
                }
            }
        }
    }

    // Columns that fit the screen width in dp, with 130dp per item after a 30dp margin
    val numberOfColumns: Int
        get() {
            // For example, 1080 px at density 2.625 is about 411 dp. That gives (411 - 30) / 130 +
            // 1 ≈ 3.9, which truncates to 3 columns.
            val displayMetrics = resources.displayMetrics
            return ((displayMetrics.widthPixels / displayMetrics.density - 30) / 130 + 1).toInt()
        }

    private fun isHeader(): (itemPosition: Int) -> Boolean {
        // Reads listItems at call time, so the position must be valid in the current list.
        return { itemPosition -> listItems[itemPosition].rowType == RowType.HEADER }
    }

    /**
     * Does nothing once the view is destroyed, so it is safe to call while the fragment is off
     * screen.
     */
    fun reloadCollection(scrollToTop: Boolean) {
        _binding?.let {
            listItems.clear()
            listItems.addAll(CollectionData.displayItems)
            it.mainRecyclerView.adapter?.notifyDataSetChanged()
            if (scrollToTop) {
                it.mainRecyclerView.scrollToPosition(0)
            }
            updateIndexBarVisibility()
            updateNotLoggedInVisibility()
        }
    }

    private fun updateIndexBarVisibility() {
        val field = Config.fieldItems.find {
            it.columnName == Config.mainSectionSort
        }
        // With no field matching the current sort column, there are no sections to index, so the
        // bar is hidden.
        if (field == null) {
            binding.fastScroller.visibility = View.GONE
        } else {
            // All three conditions must hold. A list of 8 rows, or of 40 rows in only 2 sections,
            // keeps the bar hidden.
            val show =
                field.showIndexBar
                    && listItems.size > 10
                    && listItems.filter { it.rowType == RowType.HEADER }.size > 2
            binding.fastScroller.setVisible(show)
        }
    }

    fun updateNotLoggedInVisibility() {
        // The empty state shows only when the user is logged out and the collection is empty.
        // Otherwise the list is shown and the index bar is re-evaluated.
        if (!User.isLoggedIn && CollectionData.collectionCount == 0) {
            binding.fastScroller.visibility = View.GONE
            binding.mainRecyclerView.visibility = View.GONE
            binding.llNotLoggedIn.visibility = View.VISIBLE
        } else {
            updateIndexBarVisibility()
            binding.mainRecyclerView.visibility = View.VISIBLE
            binding.llNotLoggedIn.visibility = View.GONE
        }
    }

    override fun hearShake() {
        // Headers are excluded, so only real items can be picked.
        val validItems = listItems.filter {
            it.rowType != RowType.HEADER
        }
        if (validItems.isNotEmpty()) {
            // Chooses a uniform random index over the non-header rows.
            val i = (0 until validItems.size).random()
            workingItem = ObjectMapper().readValue(validItems[i].jsonString, object: TypeReference<Map<String, Any>>(){}).toMutableMap()
            val intent = Intent(context, InfoActivity::class.java)
            // The "from_shake" extra tells InfoActivity the item was chosen by a shake. This
            // launch uses startActivity rather than the activity's result launcher.
            intent.putExtra("from_shake", true)
            startActivity(intent)
            // Stops listening so further shakes open nothing more. The next onStart restarts
            // detection if the setting is still on.
            shakeDetector.stop()
        }
    }
}
