/*
 * Shows a screen for switching between collection types, or, in builds whose app_type string is
 * not "Everything", a single button that opens a store listing. In the full build, populateData
 * fills listItems with header, collection and "Create Your Own" rows, and SwitchRecyclerAdapter
 * draws them from that same list instance. Taps, long presses and the create row come back through
 * SwitchTouchListener and lead to switching, renaming, deleting or creating a custom collection.
 * Per-collection item counts are fetched from the server after the list is built, and the adapter
 * is then refreshed to show them. The host activity must implement OnFragmentInteractionListener,
 * which receives switch and rename events.
 */
package com.elnedex.videogame.switchtab

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivitySwitchTabSingleBinding
import com.elnedex.videogame.databinding.FragmentSwitchBinding
import com.elnedex.videogame.databinding.ItemCollectionSwitchRowBinding
import com.elnedex.videogame.databinding.ItemGroupHeaderBinding
import com.elnedex.videogame.databinding.ItemSimpleTextBinding
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.SwitchTabRow
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asInt
import com.elnedex.videogame.helper.asMap
import com.elnedex.videogame.helper.asString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class SwitchFragment : Fragment() {
    /**
     * Set only in single-item builds; onCreateView inflates either this binding or
     * _bindingFragment, never both, and onDestroyView clears both.
     */
    private var _bindingActivity: ActivitySwitchTabSingleBinding? = null
    private val bindingActivity: ActivitySwitchTabSingleBinding? get() = _bindingActivity

    private var _bindingFragment: FragmentSwitchBinding? = null
    /**
     * Read with ?. everywhere, so a coroutine that finishes after the view is destroyed finds null
     * and skips its UI update.
     */
    internal val bindingFragment: FragmentSwitchBinding? get() = _bindingFragment

    /**
     * The host activity, captured in onAttach; it receives collection switches and renames of the
     * current collection.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Server-reported totals for one collection, matched to a row by displayName when the row is
     * bound.
     */
    data class Count(
        val displayName: String,
        val mainCount: Int,
        val wishlistCount: Int
    )

    /**
     * Replaced as a whole when the counts request returns; CheckedViewHolder.bind reads it through
     * the fragment reference to fill the count label.
     */
    var collectionCounts: List<Count> = emptyList()
    /**
     * The adapter keeps this exact list object, so populateData refills it in place; assigning a
     * new list here would leave the adapter drawing the old one.
     */
    var listItems: MutableList<SwitchTabRow> = mutableListOf()

    /**
     * Implemented by the host activity; onAttach throws if it is not.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
        /**
         * Called by performSwitch after the cached collection and wishlist data have been cleared.
         */
        fun switchCollection(collectionName: String, iconName: String)
        /**
         * Called only when the renamed collection is the one currently selected.
         */
        fun customCollectionNameChanged(newName: String)
    }

    override fun onResume() {
        super.onResume()
        updateUIBasedOnPurchases()
    }

    private fun updateUIBasedOnPurchases() {
        val appType = getString(R.string.app_type)
        if (appType != "Everything") {
            val purchases = User.purchases
        }
    }

    /**
     * Hosts that do not implement the listener fail here, as soon as the fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The app_type string resource decides which layout is inflated, and onViewCreated makes
        // the same check to choose its setup.
        val appType = getString(R.string.app_type)

        return if (appType != "Everything") {
            _bindingActivity = ActivitySwitchTabSingleBinding.inflate(inflater, container, false)
            bindingActivity?.root
        } else {
            _bindingFragment = FragmentSwitchBinding.inflate(inflater, container, false)
            bindingFragment?.root
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _bindingActivity = null
        _bindingFragment = null
    }

    /**
     * Both branches compare app_type with "Everything", so the binding this method uses is always
     * the one onCreateView inflated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateUIBasedOnPurchases()

        val appType = getString(R.string.app_type)
        if (appType != "Everything") {
            // Setup for Single Item Switch Fragment
            bindingActivity?.buttonLinkEverything?.setOnClickListener {
                // Tries the store app package first; if no activity can handle that, it falls back
                // to the same view intent without a package, letting the system choose a handler.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.elnedex.icollecteverything")
                try {
                    startActivity(Intent(intent).setPackage("com.android.vending"))
                } catch (e: ActivityNotFoundException) {
                    startActivity(intent)
                }
            }
        } else {
            // Must run before the adapter is created, so the first layout already has every row.
            populateData()

            bindingFragment?.switchRecyclerView?.let { recyclerView ->
                recyclerView.addDivider()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                // The listener object turns row events into fragment actions: a tap switches
                // collections, a long press on a custom row offers delete or rename, and the
                // create row opens CustomTitleActivity.
                recyclerView.adapter = SwitchRecyclerAdapter(listItems, recyclerView.context, this, object : SwitchTouchListener {
                    override fun collectionSelected(switchRow: SwitchTabRow) {
                        performSwitch(switchRow.displayName, switchRow.iconName)
                    }

                    override fun collectionLongTouch(position: Int) {
                        // Item indexes 0 and 1 map to the two branches of the when below.
                        val items = arrayOf<CharSequence>("Delete", "Change Name")
                        val builder = MaterialAlertDialogBuilder(recyclerView.context, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                        builder.setTitle("Choose an option")
                        builder.setItems(items) { _, which ->
                            when (which) {
                                0 -> deleteCustomCollection(position, recyclerView.context)
                                1 -> {
                                    // Lowercased names of every collection row. The current name
                                    // is included, so renaming "Coins" to "coins" is rejected as a
                                    // duplicate.
                                    val currentNames = listItems.filter { it.type == RowType.CHECKED_CELL }
                                        .map { it.displayName.lowercase(Locale.getDefault()) }
                                    // Read when the dialog opens, from the position given by the
                                    // long press, so the later rename targets the row that was
                                    // pressed.
                                    val oldName = listItems[position].displayName
                                    val nameAlertBuilder = MaterialAlertDialogBuilder(recyclerView.context, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                                    val input = EditText(recyclerView.context).apply {
                                        setPadding(40, 40, 40, 40)
                                        gravity = Gravity.CENTER
                                        textSize = 20F
                                    }
                                    nameAlertBuilder.setTitle("Change Collection Name")
                                    nameAlertBuilder.setMessage("To change the name of the collection enter it below")
                                    nameAlertBuilder.setView(input)
                                    nameAlertBuilder.setPositiveButton(R.string.button_continue) { _, _ ->
                                        if (currentNames.contains(input.text.toString().lowercase(Locale.getDefault()))) {
                                            Helper.showSimpleAlert("Duplicate", "There is already a collection with this name.", recyclerView.context)
                                        } else {
                                            // The raw input is passed on, so the case the user
                                            // typed is kept even though the duplicate check
                                            // ignores case.
                                            changeCustomCollectionName(oldName, input.text.toString(), recyclerView.context)
                                        }
                                    }
                                    nameAlertBuilder.setNegativeButton(R.string.button_cancel, null)
                                    nameAlertBuilder.show()
                                }
                            }
                        }
                        builder.show()
                    }

                    override fun createCustomSelected() {
                        val intent = Intent(recyclerView.context, CustomTitleActivity::class.java)
                        // The extra marks the screen as creating a collection rather than editing
                        // one.
                        intent.putExtra("new_collection", true)
                        startActivity(intent)
                    }
                })
            }

            val params = mutableMapOf<String, Any?>("user_id" to User.user_id)
            // The request runs on the main dispatcher; if the device is offline it returns early,
            // and counts stay empty because the adapter was already set up without them.
            CoroutineScope(Dispatchers.Main).launch {
                val context = requireContext()
                if (!Network.onlineCheck(context)) return@launch
                val serverDict = Network.callServer("https://www.collector.example/mobile/get_user_collection_counts.php", params)

                // Only a "PASS" result is parsed; any other result clears the counts, so every
                // count label is hidden.
                if (serverDict["result"].asString() == "PASS") {
                    serverDict["counts"].let { countsArray ->
                        when (countsArray) {
                            is List<*> -> {
                                // Entries that are not maps are dropped first. Each remaining
                                // entry needs a String name and two Number counts. For example,
                                // {"display_name": "Coins", "main_count": 3, "wishlist_count":
                                // "2"} is skipped because its wishlist count is a string.
                                val countsList = countsArray.filterIsInstance<Map<String, Any>>()
                                val parsedCounts = countsList.mapNotNull { countDict ->
                                    val displayName = countDict["display_name"] as? String ?: return@mapNotNull null
                                    val mainCount = (countDict["main_count"] as? Number)?.toInt() ?: return@mapNotNull null
                                    val wishlistCount = (countDict["wishlist_count"] as? Number)?.toInt() ?: return@mapNotNull null
                                    Count(displayName, mainCount, wishlistCount)
                                }
                                // If "counts" is not a list, no branch matches, and
                                // collectionCounts keeps its earlier value.
                                collectionCounts = parsedCounts
                            }
                        }
                    }
                } else {
                    collectionCounts = emptyList()
                }

                // A full rebind is used because any row's count label may have changed.
                bindingFragment?.switchRecyclerView?.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Row order: a "SWITCH" header; the visible built-in collections sorted by name; then, only
     * when custom configs exist, a custom header and the custom rows sorted by name; then the "not
     * listed" header, the "Create Your Own" row and a blank trailing header.
     */
    internal fun populateData() {
        listItems.clear()
        listItems.add(SwitchTabRow(RowType.HEADER, "SWITCH"))
        // Configs whose table_prefix is "custom" and names in hiddenSwitchItems are left out of
        // the built-in group.
        val collections = Config.allConfigs.filter {
            it["table_prefix"].asString() != "custom" && !Config.hiddenSwitchItems.contains(it["display_name"].asString())
        }.sortedBy { it["display_name"].asString() }
        // The icon name is "ic_" plus the table prefix, so prefix "cars" gives "ic_cars", which
        // bind resolves as a drawable name.
        listItems.addAll(collections.map { config ->
            SwitchTabRow(RowType.CHECKED_CELL, config["display_name"].asString(), "ic_${config["table_prefix"].asString()}")
        })
        val customCollections = Config.allConfigs.filter { it["table_prefix"].asString() == "custom" }.sortedBy { it["display_name"].asString() }
        if (customCollections.isNotEmpty()) {
            // The header is marked custom so that deleting the last custom collection removes it
            // together with the custom rows.
            listItems.add(SwitchTabRow(RowType.HEADER, "MY CUSTOM COLLECTIONS", isCustom = true))
            listItems.addAll(customCollections.map { config ->
                SwitchTabRow(RowType.CHECKED_CELL, config["display_name"].asString(), "ic_custom", true)
            })
        }
        listItems.add(SwitchTabRow(RowType.HEADER, "YOUR COLLECTION TYPE NOT LISTED?"))
        listItems.add(SwitchTabRow(RowType.STRING_CELL, "Create Your Own"))
        // A header with no title, drawn as an empty spacer at the end of the list.
        listItems.add(SwitchTabRow(RowType.HEADER))
    }

    /**
     * Renames on the server first; the local database removal, config reload, current-selection
     * update and list refresh all happen on the main thread, and only after the server reports
     * success.
     */
    fun changeCustomCollectionName(oldName: String, newName: String, context: Context) {
        // Show loading dialog
        val loadingDialog = LoadingDialog(context)
        loadingDialog.showLoadingDialog("Updating...")

        // Both the lookup by oldName and the id read happen before the server call, because the
        // configs are reloaded afterwards and the old name is gone from them.
        val config = Config.allConfigs.first { it["display_name"].asString() == oldName }
        val oldId = config.asMap()["id"].asInt()

        val params = mutableMapOf<String, Any?>(
            "user_id" to User.user_id,
            "old_custom_id" to oldId,
            "new_custom_display_name" to newName
        )

        // Run the operation in a coroutine
        CoroutineScope(Dispatchers.IO).launch {
            // The server call runs on the IO dispatcher; every dialog and view update after it
            // switches back to the main thread.
            val success = Config.changeCustomCollectionName(params, context)
            withContext(Dispatchers.Main) {
                if (!success) {
                    // On failure, nothing local is changed and the old name stays in place.
                    Helper.showSupportDialog(context.getString(R.string.title_error), context.getString(R.string.message_error_something_went_wrong), "Error 01: Changing Collection Name", context = context)
                    loadingDialog.dismissDialog()
                    return@withContext
                }

                // Each collection's database file is its display name plus "_db" ("/" as "-"), so
                // the file under the old name is deleted. Configs are then reloaded; this must
                // happen before the newName lookup below, because `first` throws if no config
                // matches.
                context.deleteDatabase("${oldName}_db".replace("/","-"))
                Config.getAppConfig(context)

                // Looks up the new id after the reload, so that configId can point at the renamed
                // config; oldId and newId are logged for comparison.
                val newId = Config.allConfigs.first { it["display_name"].asString() == newName }.asMap()["id"].asInt()
                Log.d("change", "Old Id: $oldId")
                Log.d("change", "New Id: $newId")
                Log.d("change", "Config Id: ${Config.configId}")

                // When the renamed collection is the current one, the cached name and id are
                // updated before the host is told, so the checkmark follows the new name.
                if (Config.displayName == oldName) {
                    Config.displayName = newName
                    Config.configId = newId
                    listener?.customCollectionNameChanged(newName)
                }

                // Refresh the RecyclerView data
                populateData()
                // populateData rebuilds every row, so the whole list is rebound rather than one
                // row.
                bindingFragment?.switchRecyclerView?.adapter?.notifyDataSetChanged()

                loadingDialog.dismissDialog()
            }
        }
    }

    /**
     * Nothing runs until the user confirms the warning dialog. The server delete then runs on the
     * IO dispatcher, and the list is updated on the main thread afterwards.
     */
    fun deleteCustomCollection(position: Int, context: Context) {
        Helper.showDialog("Delete", "Deleting this collection will remove it, and any data associated with it, from your account. This cannot be undone.", "Delete", "Cancel", context) { positive ->
            if (positive) {
                // The name is read when the user confirms, from the row at the pressed position.
                val collectionName = listItems[position].displayName

                // Show loading dialog
                val loading = LoadingDialog(context)
                loading.showLoadingDialog("Loading...")

                // Run the operation in a coroutine
                CoroutineScope(Dispatchers.IO).launch {
                    val success = Config.deleteCustomCollection(collectionName, context)
                    // On failure the config has shown the error; only the loader goes.
                    if (!success) {
                        withContext(Dispatchers.Main) { loading.dismissDialog() }
                        return@launch
                    }

                    withContext(Dispatchers.Main) {
                        loading.dismissDialog()

                        // If this was the last custom config, the custom header and every custom
                        // row are removed in one step. Otherwise only the pressed row is removed.
                        val remainingCustomConfigs = Config.allConfigs.filter { it["table_prefix"].asString() == "custom" }
                        if (remainingCustomConfigs.size == 0) {
                            val customItems = listItems.filter { it.isCustom }
                            if (customItems.isNotEmpty()) {
                                // Example: a "SWITCH" header plus 5 built-in rows puts the custom
                                // header at index 6; with the one custom row still in the list,
                                // indexes 6 and 7 are removed and reported as a range of size 2.
                                val firstCustomItemIndex = listItems.indexOf(customItems[0])
                                listItems.removeAll(customItems)
                                bindingFragment?.switchRecyclerView?.adapter?.notifyItemRangeRemoved(firstCustomItemIndex, customItems.size)
                            }
                        } else {
                            listItems.removeAt(position)
                            bindingFragment?.switchRecyclerView?.adapter?.notifyItemRemoved(position)
                        }

                        // Deleting the selected collection switches to the first remaining config,
                        // whose icon name is built the same way populateData builds it.
                        if (Config.displayName == collectionName) {
                            if (Config.allConfigs.isNotEmpty()) {
                                val defaultSettings = Config.allConfigs[0]
                                performSwitch(defaultSettings["display_name"].asString(), "ic_${defaultSettings["table_prefix"].asString()}")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The cached data of the collection being left is cleared before the host switches, so none of
     * it is shown under the new collection.
     */
    fun performSwitch(displayName: String, iconName: String) {
        CollectionData.clearCollection()
        CollectionData.clearWishlist()
        listener?.switchCollection(displayName, iconName)
    }

    /**
     * Draws rows from the fragment's shared list. Header, string and collection rows each get
     * their own holder type. Collection rows also read the fragment's counts and the current
     * Config.displayName.
     */
    class SwitchRecyclerAdapter(
        private val items: List<SwitchTabRow>,
        private val context: Context,
        private val fragment: SwitchFragment,
        private val listener: SwitchTouchListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var lastChecked: CheckBox? = null
        private var lastCheckedPos: Int? = null

        /**
         * A color matrix that inverts color while keeping alpha: each of red, green and blue
         * becomes 255 minus its value, so a channel of 200 becomes 55.
         */
        private val negative = floatArrayOf(
            -1f, 0f, 0f, 0f, 255f,
            0f, -1f, 0f, 0f, 255f,
            0f, 0f, -1f, 0f, 255f,
            0f, 0f, 0f, 1f, 0f
        )

        /**
         * The view type is the layout id from getItemViewType; any id other than the header and
         * simple-text layouts gets a collection row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                R.layout.item_group_header -> {
                    HeaderViewHolder(ItemGroupHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
                }
                R.layout.item_simple_text -> {
                    StringViewHolder(ItemSimpleTextBinding.inflate(LayoutInflater.from(parent.context), parent, false))
                }
                else -> {
                    CheckedViewHolder(ItemCollectionSwitchRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Every row type other than HEADER and STRING_CELL is drawn as a collection row, matching
         * the fallback branches in onCreateViewHolder and onBindViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position].type) {
                RowType.HEADER -> R.layout.item_group_header
                RowType.STRING_CELL -> R.layout.item_simple_text
                else -> R.layout.item_collection_switch_row
            }
        }

        /**
         * Each cast depends on getItemViewType having given this position the holder type that
         * matches its row type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (items[position].type) {
                RowType.HEADER -> (holder as HeaderViewHolder).bind(items[position].displayName)
                RowType.STRING_CELL -> (holder as StringViewHolder).bind(items[position].displayName)
                else -> (holder as CheckedViewHolder).bind()
            }
        }

        inner class CheckedViewHolder(private val binding: ItemCollectionSwitchRowBinding) :
            RecyclerView.ViewHolder(binding.root) {

            init {
                // The tapped row's checkmark is updated at once, before the listener starts the
                // switch; other rows change only when they are rebound.
                itemView.setOnClickListener {
                    val item = items[adapterPosition]
                    updateCheckmarkVisibility(item)
                    listener.collectionSelected(item)
                }

                // Every touch event is consumed, and a click fires only on ACTION_UP, so the row
                // view itself never reports a long press.
                itemView.setOnTouchListener { v, event ->
                    if (event.action == android.view.MotionEvent.ACTION_UP) {
                        v.performClick()
                    }
                    true // Consume the event
                }

                // A long-clickable name takes the touches over the row, so its tap is passed on.
                binding.tvCollectionSwitch.setOnClickListener { itemView.performClick() }
            }

            /**
             * Reads the row from adapterPosition rather than from a passed position, so it relies
             * on being called while the holder is bound to its current position.
             */
            fun bind() {
                val item = items[adapterPosition]
                if (item.isCustom) {
                    binding.ivCollectionSwitch.setImageResource(R.drawable.ic_custom)
                } else {
                    // The drawable is looked up by the row's icon name string, for example
                    // "ic_cars".
                    val iconResourceId = context.resources.getIdentifier(item.iconName, "drawable", context.packageName)
                    binding.ivCollectionSwitch.setImageResource(iconResourceId)
                }

                // Example: main 3 and wishlist 2 give "3 / 2"; main 0 and wishlist 4 give "4";
                // main 5 and wishlist 0 give "5". Both at zero, or no matching entry, hide the
                // label.
                val count = fragment.collectionCounts.find { it.displayName == item.displayName }
                if (count != null) {
                    // INVISIBLE keeps the label's space in the layout; the margin and padding are
                    // set to 0 so that the empty space stays small.
                    if (count.mainCount > 0 || count.wishlistCount > 0) {
                        val text = when {
                            count.mainCount > 0 && count.wishlistCount > 0 -> "${count.mainCount} / ${count.wishlistCount}"
                            count.mainCount == 0 -> "${count.wishlistCount}"
                            else -> "${count.mainCount}"
                        }
                        binding.tvCount.text = text
                        binding.tvCount.visibility = View.VISIBLE
                        // At a density of 2.75, 8 dp becomes 22 px after the integer truncation in
                        // dpToPx.
                        updateTvCountMarginAndPadding(dpToPx(8))  // Add margin only if count is visible
                    } else {
                        binding.tvCount.visibility = View.INVISIBLE
                        updateTvCountMarginAndPadding(0)  // Remove margin if count is not visible
                    }
                } else {
                    binding.tvCount.visibility = View.INVISIBLE
                    updateTvCountMarginAndPadding(0)  // Remove margin if count is not visible
                }

                // In night mode the icon is drawn through the inverting matrix.
                val nightModeFlags = context.resources.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    binding.ivCollectionSwitch.colorFilter = ColorMatrixColorFilter(negative)
                }

                binding.tvCollectionSwitch.text = item.displayName
                updateCheckmarkVisibility(item)

                // Only custom rows get a long-press handler; other rows have it cleared, because a
                // recycled holder may still carry one from a custom row.
                if (items[adapterPosition].isCustom) {
                    binding.tvCollectionSwitch.setOnLongClickListener {
                        listener.collectionLongTouch(adapterPosition)
                        true
                    }
                } else {
                    binding.tvCollectionSwitch.setOnLongClickListener(null)
                }
            }

            private fun updateCheckmarkVisibility(item: SwitchTabRow) {
                binding.tvCheckmark.text = if (item.displayName == Config.displayName) "✔" else ""
            }

            /**
             * The same pixel value is used for the start margin and for the left and right
             * padding; the top and bottom padding are kept as they are.
             */
            private fun updateTvCountMarginAndPadding(marginInPx: Int) {
                val layoutParams = binding.tvCount.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.marginStart = marginInPx
                binding.tvCount.setPadding(marginInPx, binding.tvCount.paddingTop, marginInPx, binding.tvCount.paddingBottom)
                binding.tvCount.layoutParams = layoutParams
            }

            private fun dpToPx(dp: Int): Int {
                val density = context.resources.displayMetrics.density
                return (dp * density).toInt()
            }
        }

        class HeaderViewHolder(private val binding: ItemGroupHeaderBinding) :
            RecyclerView.ViewHolder(binding.root) {

            /**
             * When the title is blank, the text is emptied and visibility is left as it was.
             */
            fun bind(title: String) {
                // The trailing spacer header has an empty title and shows no text.
                if (title.isNotBlank()) {
                    binding.tvTitleItemGroupedHeader.visibility = View.VISIBLE
                    binding.tvTitleItemGroupedHeader.text = title
                } else {
                    binding.tvTitleItemGroupedHeader.text = ""
                }
            }
        }

        inner class StringViewHolder(private val binding: ItemSimpleTextBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind(title: String) {
                binding.itemSimpleTextTvTitle.gravity = Gravity.CENTER
                binding.itemSimpleTextTvTitle.text = title
                // The click is set on every bind; the handler reports the create action, whatever
                // the row's title.
                binding.root.setOnClickListener {
                    listener.createCustomSelected()
                }
            }
        }
    }
}
