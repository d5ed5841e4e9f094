/*
 * Shows one collection item, held in the shared workingItem map, as a scrolling list of rows, and
 * routes the row taps to the edit, share, move, delete and detail screens. onCreate turns the
 * configured field items into an ordered list of InfoRow values, and InfoRecyclerAdapter maps each
 * row type to a layout and a view holder. Every holder reads its values from workingItem when it
 * binds, so refreshing the adapter is enough to show edits. Taps go back to the activity through
 * ClickInterfaceListener. Results from the edit and login screens come back through
 * startForResult.
 */
package com.elnedex.videogame.info

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.elnedex.videogame.R
import com.elnedex.videogame.achievements.Achievements
import com.elnedex.videogame.databinding.ActivityInfoBinding
import com.elnedex.videogame.databinding.ItemDateAddedRowBinding
import com.elnedex.videogame.databinding.ItemDeleteRowBinding
import com.elnedex.videogame.databinding.ItemDescriptionRowBinding
import com.elnedex.videogame.databinding.ItemGroupHeaderBinding
import com.elnedex.videogame.databinding.ItemInfoHeaderRowBinding
import com.elnedex.videogame.databinding.ItemRightDetailBinding
import com.elnedex.videogame.databinding.ItemSimpleTextBinding
import com.elnedex.videogame.databinding.ItemStarRatingRowBinding
import com.elnedex.videogame.databinding.ItemSubtitleRowBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Format
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.InfoRow
import com.elnedex.videogame.helper.InfoRowType
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asBool
import com.elnedex.videogame.helper.asInt
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.asStringList
import com.elnedex.videogame.helper.inflate
import com.elnedex.videogame.helper.setVisible
import com.elnedex.videogame.helper.workingItem
import com.elnedex.videogame.login.LearnMoreActivity
import com.elnedex.videogame.main.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InfoActivity : BaseActivity(), ClickInterfaceListener {

    private lateinit var binding: ActivityInfoBinding
    /**
     * Built when the activity is constructed, with the activity as its context. It is shown by
     * save, move and delete, and onStop dismisses it.
     */
    val loadingDialog = LoadingDialog(this)

    /**
     * Handles results from the edit and learn-more screens, dispatching on the "request" extra; a
     * missing extra reads as 0 and matches neither case. On EDIT_INFO_VIEW the row list is not
     * rebuilt, because the rows read workingItem live when they bind. On LOGIN this screen passes
     * "from_login" up to its caller and closes.
     */
    private val startForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if(result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            intent?.let {
                when (it.getIntExtra("request", 0)) {
                    Constants.EDIT_INFO_VIEW -> {
                        binding.infoRecyclerView.adapter!!.notifyDataSetChanged()
                    }
                    Constants.LOGIN -> {
                        val resultIntent = Intent()
                        resultIntent.putExtra("from_login", true)
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_info)
        updateBannerView()

        if (intent.getBooleanExtra("from_shake", false)) {
            Achievements.showAchievementBanner("shake", this)
        }
        
        // Wishlist items hide the "personal" section, and owned items hide wishlist-only fields;
        // in both cases a field must also have shouldShow set.
        val fields = if (CollectionData.isWishlist) Config.infoFieldItems.filter { it.section != "personal" && it.shouldShow } else Config.infoFieldItems.filter { !it.wishlistOnly && it.shouldShow }
        // Example: shown fields with sortSection values A, A, B on a saved wishlist item give
        // HEADER, SPACER, A1, A2, SPACER, B1, SPACER, MOVE, DELETE, DATE_ADDED.
        val items = buildList {
            add(InfoRow(InfoRowType.HEADER_CELL))

            // groupBy keeps the groups in the order their first field appears in the filtered
            // list, so the sections follow the config order.
            for (group in fields.groupBy { it.sortSection }.values) {
                val spacerRow = InfoRow(InfoRowType.SPACER_CELL)
                add(spacerRow)

                // Rows for the current category
                val categoryRows = group.map { item ->
                    when {
                        // The "desc" label location is checked before viewType, so a "multiline"
                        // field placed at "desc" still becomes a DESCRIPTION_CELL.
                        item.infoLabelLocation == "desc" -> InfoRow(InfoRowType.DESCRIPTION_CELL, item)
                        item.viewType == "multiselectsearch" || item.viewType == "multiplenamesearch" || item.viewType == "drilldown" || item.viewType == "multiline" || item.viewType == "multiselect" -> InfoRow(InfoRowType.MULTI_CELL, item)
                        item.viewType == "rating" -> InfoRow(InfoRowType.STAR_RATING_CELL, item)
                        else -> InfoRow(InfoRowType.DETAIL_CELL, item)
                    }
                }

                addAll(categoryRows)
            }

            add(InfoRow(InfoRowType.SPACER_CELL))
            // An item with a blank id has not been saved yet, so it gets no move, delete or date
            // rows.
            if (asString(workingItem["id"]).isNotBlank()) {
                if (CollectionData.isWishlist) add(InfoRow(InfoRowType.MOVE_CELL))
                add(InfoRow(InfoRowType.DELETE_CELL))
                add(InfoRow(InfoRowType.DATE_ADDED_CELL))
            }
        }

        with(binding.infoRecyclerView) {
            layoutManager = LinearLayoutManager(this@InfoActivity)
            adapter = InfoRecyclerAdapter(items, this@InfoActivity, this@InfoActivity)
            addDivider(this)
        }
    }

    /**
     * saveItem leaves the dialog up on success while MainActivity comes forward, so it is
     * dismissed here once this screen stops.
     */
    override fun onStop() {
        super.onStop()
        loadingDialog.dismissDialog()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.info_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The save menu action uploads the item; every other action is left to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.save -> {
                saveItem()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Going back discards the temp files and clears the shared working item, so the next screen
     * that reads workingItem starts with an empty map.
     */
    override fun onBackPressed() {
        Helper.deleteTempFiles(this)
        workingItem = mutableMapOf()
        super.onBackPressed()
    }

    /**
     * Makes only the "Learn More" part of the banner tappable and bold, and the tap opens
     * LearnMoreActivity through startForResult. LinkMovementMethod is needed for the TextView to
     * pass taps on to the ClickableSpan.
     */
    private fun setupBannerView() {
        val bannerText = "Your collection is not being backed up.  Learn More"
        val spannableString = SpannableString(bannerText)
        val clickableSpan = object: ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(this@InfoActivity, LearnMoreActivity::class.java)
                startForResult.launch(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
            }
        }
        // The end index adds 10, the length of "Learn More", so the span covers exactly that
        // phrase.
        spannableString.setSpan(clickableSpan, bannerText.indexOf("Learn More"), bannerText.indexOf("Learn More") + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvNotLoggedIn.movementMethod = LinkMovementMethod.getInstance()
        binding.tvNotLoggedIn.text = spannableString
    }

    /**
     * Called only from onCreate, so a login or a change in count while this screen is open does
     * not update the banner.
     */
    private fun updateBannerView() {
        // Integer division: with freeItemCount 25 the limit is 12, so a logged-out user sees the
        // banner from 13 items on.
        if (!User.isLoggedIn && CollectionData.collectionCount > Config.freeItemCount / 2) {
            setupBannerView()
            binding.tvNotLoggedIn.visibility = View.VISIBLE
        } else {
            binding.tvNotLoggedIn.visibility = View.GONE
        }
    }

    /**
     * Runs on the main dispatcher. Only the exact string "success" counts as saved; any other
     * result dismisses the dialog and leaves the user on this screen with their data.
     */
    private fun saveItem() {
        loadingDialog.showLoadingDialog("Saving...")
        CoroutineScope(Dispatchers.Main).launch {
            val saveResult = CollectionData.saveItemToServer(this@InfoActivity)
            if (saveResult == "success") {
                val intent = Intent(this@InfoActivity, MainActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP reuses the MainActivity already on the stack and
                // finishes the activities above it, this one included. The instance then receives
                // request SAVED_ITEM.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra("request", Constants.SAVED_ITEM)
                startActivity(intent)
            } else {
                loadingDialog.dismissDialog()
            }
        }
    }

    /**
     * Opens the full view of one field. The FieldItem goes in as an extra, so it must be a type
     * that putExtra accepts.
     */
    override fun clickedItem(fieldItem: FieldItem) {
        val intent = Intent(this, AdditionalInfoActivity::class.java)
        intent.putExtra("field", fieldItem)
        startActivity(intent)
    }

    /**
     * An empty url is the placeholder page added in onBindHeader, so tapping the placeholder does
     * nothing.
     */
    override fun clickedImage(url: String) {
        if (url.isNotEmpty()) {
            val intent = Intent(this, FullSizeImageActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }
    }

    /**
     * The edit result comes back through startForResult, which refreshes the rows.
     */
    override fun clickedEdit() {
        CoroutineScope(Dispatchers.Main).launch {
            val intent = Intent(this@InfoActivity, EditInfoActivity::class.java)
            startForResult.launch(intent)
        }
    }

    /**
     * The "custom" config shares the first image as a file. Any other config type shares a text
     * link built from the user id, the config type and the item id.
     */
    override fun clickedShare() {
        if (Config.configType == "custom") {
            val imageURL = asString(workingItem["image_url_1"])
            // Without a first image there is nothing to attach, so an alert is shown and the share
            // stops.
            if (imageURL.isBlank()) {
                val title = getString(R.string.share_no_image_title)
                val message = getString(R.string.share_no_image_message)
                Helper.showSimpleAlert(title, message, this)
                return
            }

            // Glide loads the image off the main thread and calls onResourceReady with the decoded
            // bitmap; the bitmap is then written to a file and shared through a content URI.
            Glide.with(this).asBitmap().load(imageURL).into(object: CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val bmpUri = getLocalBitmapUri(resource)

                    // Grant temporary read/write permission to the content URI
                    grantUriPermission(packageName, bmpUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.type = "image/*"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    // The read grant on the intent lets the receiving app open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(Intent.createChooser(shareIntent, "Test"))
                }
                // The bitmap is used only inside onResourceReady and is not kept, so there is
                // nothing to release here.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })

        } else {
            val url = "https://www.collector-app.example/custom/" + User.user_id + "/" + Config.configType + "/" + asInt(workingItem["id"]) + "/title/"
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, url)
            intent.type = "text/plain"
            val sIntent = Intent.createChooser(intent, null)
            startActivity(sIntent)
        }

    }

    // Writes the bitmap to the cache dir and returns a content URI for it
    fun getLocalBitmapUri(bmp: Bitmap): Uri {
        var bmpUri: Uri = Uri.EMPTY
        try {
            val file = File(cacheDir, "share_image_" + System.currentTimeMillis() + ".png")
            val out = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.close()
            // The authority is the package name plus ".provider"; it has to match the FileProvider
            // declared for the app, or getUriForFile throws.
            bmpUri = FileProvider.getUriForFile(this, packageName + ".provider", file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bmpUri
    }

    /**
     * Moves a wishlist item to the owned collection. On "success" it returns RESULT_OK with
     * request INFO_VIEW to the caller and closes; any other result only dismisses the dialog.
     */
    override fun clickedMove() {
        loadingDialog.showLoadingDialog("Saving...")
        CoroutineScope(Dispatchers.Main).launch {
            val saveResult = CollectionData.moveWishlistItem(this@InfoActivity)
            if (saveResult == "success") {
                setResult(Activity.RESULT_OK, Intent().putExtra("request", Constants.INFO_VIEW))
                this@InfoActivity.finish()
            } else {
                loadingDialog.dismissDialog()
            }
        }
    }

    /**
     * Asks first; the dialog callback gets true only for "Yes", so "No" does nothing. When the
     * device is offline, the dialog is dismissed and no delete is sent.
     */
    override fun clickedDelete() {
        Helper.showDialog("Delete", "Do you want to delete this item?", "Yes", "No", this) { ok ->
            if (ok) {
                loadingDialog.showLoadingDialog("Deleting...")
                // The online check and the delete run on IO. Only the result handling returns to
                // Main, because finish() and the dialog touch the activity.
                CoroutineScope(Dispatchers.IO).launch {
                    if (!Network.onlineCheck(this@InfoActivity)) {
                        withContext(Dispatchers.Main) { loadingDialog.dismissDialog() }
                        return@launch
                    }
                    // deleteItem returns a map, and its "result" entry is compared with "success"
                    // below.
                    val deleteResult = CollectionData.deleteItem(asInt(workingItem["id"]), this@InfoActivity)
                    withContext(Dispatchers.Main) {
                        // Only a "success" result closes the screen, with RESULT_OK. Otherwise the
                        // dialog is dismissed and the screen stays open.
                        if (deleteResult["result"] == "success") {
                            setResult(Activity.RESULT_OK, Intent().putExtra("request", Constants.INFO_VIEW))
                            this@InfoActivity.finish()
                        } else {
                            loadingDialog.dismissDialog()
                        }
                    }
                }
            }
        }
    }

    // -------------------- Achievements --------------------- //
    class ApplicationSelectorReceiver(val info: InfoActivity = InfoActivity()): BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // The extras must be present, and every value in them must be a ComponentName;
            // otherwise the non-null assertion or the cast throws.
            val extras = intent.extras!!
            for (key in extras.keySet()) {
                val clickedComponent = intent.extras!![key] as ComponentName
                val packageManager = context.packageManager
                val ai = packageManager.getApplicationInfo(clickedComponent.packageName, PackageManager.GET_META_DATA)
                val applicationName = packageManager.getApplicationLabel(ai)
                System.out.print("stop")
                if (applicationName == "Facebook") {
                    Achievements.facebookShared = true
                } else if (applicationName == "X (Twitter)") {
                    Achievements.twitterShared = true
                }
            }
        }
    }

    // -------------------- InfoRow Structure --------------------- //
    class InfoRecyclerAdapter(private var items: List<InfoRow>, val context: Context, private val listener: ClickInterfaceListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Binding is public because onBindHeader fills the header from outside the holder.
         */
        inner class HeaderViewHolder(val binding: ItemInfoHeaderRowBinding) : RecyclerView.ViewHolder(binding.root)
        inner class DetailViewHolder(val binding: ItemRightDetailBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(fieldItem: FieldItem) {
                binding.tvTitleItemRightDetail.text = fieldItem.fieldName
                // The true flag is passed through to Format.detailLabelString, which builds the
                // text from the working item and the field.
                binding.tvDetailItemRightDetail.text = Format.detailLabelString(workingItem, fieldItem, true)
            }
        }
        inner class DescriptionViewHolder(private val binding: ItemDescriptionRowBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(fieldItem: FieldItem) {
                binding.descriptionLabel.text = asString(workingItem[fieldItem.columnName])
                // Holders are reused, so the accessory is hidden and the tap removed first, and
                // both are set again only for this text.
                binding.ivAccessoryDescription.visibility = View.GONE
                binding.root.setOnClickListener(null)
                // post waits until the label has been laid out, because before that layout can be
                // null and the line count is unknown.
                binding.descriptionLabel.post {
                    val layout = binding.descriptionLabel.layout
                    if (layout != null) {
                        val lines = layout.lineCount
                        // Any ellipsis on the last line means the text was cut. Only then does the
                        // accessory appear and the row open the full text.
                        if (lines > 0 && layout.getEllipsisCount(lines - 1) > 0) {
                            binding.ivAccessoryDescription.visibility = View.VISIBLE
                            binding.root.setOnClickListener {
                                listener.clickedItem(fieldItem)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Handles MULTI_CELL rows. Multiline fields show their text and become tappable when it is
         * cut. List fields show one entry per line and become tappable when they have more than
         * ten entries.
         */
        inner class SubtitleViewHolder(private val binding: ItemSubtitleRowBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(fieldItem: FieldItem) {
                binding.tvTitleInfoSubtitle.text = fieldItem.fieldName
                // Holders are reused, so the accessory and the tap are cleared before this field
                // sets them.
                binding.ivAccessoryInfoSubtitle.visibility = View.GONE
                binding.root.setOnClickListener(null)
                if (fieldItem.viewType == "multiline") {
                    val toDisplay = Format.detailLabelString(workingItem, fieldItem, true)
                    if (toDisplay.isNotEmpty()) {
                        binding.tvDetailInfoSubtitle.visibility = View.VISIBLE
                        binding.tvDetailInfoSubtitle.text = toDisplay
                    } else {
                        binding.tvDetailInfoSubtitle.visibility = View.GONE
                        // With no text, the detail line is hidden, and the accessory and tap stay
                        // cleared.
                        return
                    }
                    binding.tvDetailInfoSubtitle.post {
                        val layout = binding.tvDetailInfoSubtitle.layout
                        if (layout != null) {
                            val lines = layout.lineCount
                            if (lines > 0 && layout.getEllipsisCount(lines - 1) > 0) {
                                binding.ivAccessoryInfoSubtitle.visibility = View.VISIBLE
                                binding.root.setOnClickListener {
                                    listener.clickedItem(fieldItem)
                                }
                            }
                        }
                    }
                } else {
                    // Person names come from Format.personNamesList unfiltered. Drilldown and the
                    // other list types drop blank entries first.
                    val fieldList = when (fieldItem.viewType) {
                        "multiplenamesearch" -> Format.personNamesList(workingItem, fieldItem)
                        "drilldown" -> Format.audioList(workingItem).filter { it.isNotBlank() }
                        else -> { asStringList(workingItem[fieldItem.columnName]).filter { it.isNotBlank() } }
                    }

                    // Example: 12 entries show all 12 lines, plus the accessory and a tap to the
                    // full list; exactly 10 show all lines with neither.
                    binding.ivAccessoryInfoSubtitle.setVisible(fieldList.size > 10)
                    if (fieldList.isNotEmpty()) {
                        binding.tvDetailInfoSubtitle.visibility = View.VISIBLE
                        binding.tvDetailInfoSubtitle.text = fieldList.joinToString("\n")
                        if (fieldList.size > 10) {
                            binding.root.setOnClickListener {
                                listener.clickedItem(fieldItem)
                            }
                        }
                    } else {
                        binding.tvDetailInfoSubtitle.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * Not inner, since it needs nothing from the adapter; onBindStarRating fills it.
         */
        class StarRatingViewHolder(val binding: ItemStarRatingRowBinding) : RecyclerView.ViewHolder(binding.root)
        /**
         * Reuses the simple text layout, centered and fixed to the move label. It is bound only
         * for MOVE_CELL rows, which onCreate adds for saved wishlist items only.
         */
        inner class MoveViewHolder(private val binding: ItemSimpleTextBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind() {
                with(binding.itemSimpleTextTvTitle) {
                    gravity = Gravity.CENTER
                    text = "Move To Owned"
                }
                binding.root.setOnClickListener {
                    listener.clickedMove()
                }
            }
        }
        inner class DeleteViewHolder(private val binding: ItemDeleteRowBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind() {
                binding.root.setOnClickListener {
                    listener.clickedDelete()
                }
            }
        }
        /**
         * Reads the date and barcode from workingItem and passes both, barcode first, into one
         * formatted string resource.
         */
        class DateAddedViewHolder(private val binding: ItemDateAddedRowBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind() {
                val dateString = Format.dateAddedString(asString(workingItem["date_added"]))
                val barcodeString = Format.barcodeString(asString(workingItem["barcode"]))
                binding.dateAddedTextView.text = binding.root.resources.getString(R.string.info_date_added, barcodeString, dateString)

            }
        }
        /**
         * Spacer rows have nothing to bind; the layout alone draws the gap between groups.
         */
        class GroupHeaderViewHolder(val binding: ItemGroupHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind() {
            }
        }

        /**
         * The else branch falls back to the detail layout for any row type not listed.
         */
        override fun getItemViewType(position: Int): Int {
            return when(items[position].type) {
                InfoRowType.HEADER_CELL -> R.layout.item_info_header_row
                InfoRowType.DETAIL_CELL -> R.layout.item_right_detail
                InfoRowType.DESCRIPTION_CELL -> R.layout.item_description_row
                InfoRowType.MULTI_CELL -> R.layout.item_subtitle_row
                InfoRowType.STAR_RATING_CELL -> R.layout.item_star_rating_row
                InfoRowType.MOVE_CELL -> R.layout.item_simple_text
                InfoRowType.DELETE_CELL -> R.layout.item_delete_row
                InfoRowType.DATE_ADDED_CELL -> R.layout.item_date_added_row
                InfoRowType.SPACER_CELL -> R.layout.item_group_header
                else -> R.layout.item_right_detail
            }
        }

        /**
         * Any view type not matched falls through to the detail row, the same fallback
         * getItemViewType uses.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == R.layout.item_info_header_row) {
                val view = ItemInfoHeaderRowBinding.inflate(inflater, parent, false)
                HeaderViewHolder(view)
            } else if (viewType == R.layout.item_star_rating_row) {
                val view = ItemStarRatingRowBinding.inflate(inflater, parent, false)
                StarRatingViewHolder(view)
            } else if (viewType == R.layout.item_description_row) {
                val view = ItemDescriptionRowBinding.inflate(inflater, parent, false)
                DescriptionViewHolder(view)
            }
            else if (viewType == R.layout.item_delete_row) {
                val view = ItemDeleteRowBinding.inflate(inflater, parent, false)
                DeleteViewHolder(view)
            } else if (viewType == R.layout.item_date_added_row) {
                val view = ItemDateAddedRowBinding.inflate(inflater, parent, false)
                DateAddedViewHolder(view)
            } else if (viewType == R.layout.item_group_header) {
                val view = ItemGroupHeaderBinding.inflate(inflater, parent, false)
                GroupHeaderViewHolder(view)
            }
            else if (viewType == R.layout.item_subtitle_row) {
                val view = ItemSubtitleRowBinding.inflate(inflater, parent, false)
                SubtitleViewHolder(view)
            }
            else if (viewType == R.layout.item_simple_text) {
                val view = ItemSimpleTextBinding.inflate(inflater, parent, false)
                MoveViewHolder(view)
            } else {
                val view = ItemRightDetailBinding.inflate(inflater, parent, false)
                DetailViewHolder(view)
            }
        }

        override fun getItemCount(): Int {
            return items.count()
        }

        /**
         * The field!! assertions rely on onCreate attaching a FieldItem to every description,
         * multi, star rating and detail row. Header, spacer, move, delete and date rows carry
         * none.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder.itemViewType == R.layout.item_info_header_row) {
                onBindHeader(holder as InfoRecyclerAdapter.HeaderViewHolder)
            } else if (holder.itemViewType == R.layout.item_star_rating_row) {
                onBindStarRating(holder as InfoRecyclerAdapter.StarRatingViewHolder, items[position].field!!)
            } else if (holder.itemViewType == R.layout.item_description_row) {
                (holder as InfoRecyclerAdapter.DescriptionViewHolder).bind(items[position].field!!)
            } else if (holder.itemViewType == R.layout.item_delete_row) {
                (holder as InfoRecyclerAdapter.DeleteViewHolder).bind()
            } else if (holder.itemViewType == R.layout.item_date_added_row) {
                (holder as InfoRecyclerAdapter.DateAddedViewHolder).bind()
            } else if (holder.itemViewType == R.layout.item_group_header) {
                (holder as InfoRecyclerAdapter.GroupHeaderViewHolder).bind()
            }
            else if (holder.itemViewType == R.layout.item_subtitle_row) {
                (holder as InfoRecyclerAdapter.SubtitleViewHolder).bind(items[position].field!!)
            }
            else if (holder.itemViewType == R.layout.item_simple_text) {
                (holder as InfoRecyclerAdapter.MoveViewHolder).bind()
            } else {
                (holder as InfoRecyclerAdapter.DetailViewHolder).bind(items[position].field!!)
            }
        }

        /**
         * Collects up to four image urls for the pager. Blank entries and the literal value
         * "delete" are skipped. Example: url 1 set, url 2 "delete", url 3 blank and url 4 set give
         * two pages in the order 1, 4.
         */
        private fun onBindHeader(holder: HeaderViewHolder) {
            val binding = holder.binding

            val urls = mutableListOf<String>()
            for (i in 1..4) {
                val url = asString(workingItem["image_url_$i"])
                if (url.isNotBlank() && url != "delete") {
                    urls.add(url)
                }
            }
            if (urls.isEmpty()) {
                urls.add("") // an empty url shows the placeholder image
            }

            binding.vpInfoImages.adapter = ImagePager(urls, listener)
            // The page indicator is attached after the adapter is set, so it knows the page count.
            binding.ciInfoImages.setViewPager(binding.vpInfoImages)

            binding.tvInfoTitle.text = Format.infoTitleString()
            binding.tvInfoSubtitle.text = Format.infoSubtitleString()
            binding.tvInfoExtra.text = Format.infoExtraString()

            val in3d = asBool(workingItem["in_3d"])
            binding.tvIcon3dInfo.setVisible(in3d)


            // The first field in Config.fieldItems marked "icon1" supplies the icon text. If no
            // field is marked, or its value is blank, the icon is hidden.
            Config.fieldItems.find { it.infoLabelLocation == "icon1" }?.let {
                val iconOneString = asString(workingItem[it.columnName])
                binding.tvIconOneInfo.text = iconOneString
                binding.tvIconOneInfo.setVisible(iconOneString.isNotBlank())
            } ?: run {
                binding.tvIconOneInfo.setVisible(false)
            }

            val quantity = asInt(workingItem["quantity"])
            binding.tvIconQuantityInfo.text = binding.root.resources.getString(R.string.icon_quantity, quantity)
            // The quantity icon is hidden only when quantity is exactly 1 or negative. Example: 0
            // shows it, 1 hides it, and 3 shows it.
            binding.tvIconQuantityInfo.setVisible( quantity > 1 || quantity == 0)

            val loaned = asString(workingItem["loaned"])
            binding.tvIconLoanedInfo.setVisible(loaned.isNotBlank())

            val preOrdered = asBool(workingItem["pre_ordered"])
            // The pre-ordered icon is shown only on wishlist items.
            binding.tvIconPreOrderedInfo.setVisible(CollectionData.isWishlist && preOrdered)

            binding.btnEditInfo.setOnClickListener {
                listener.clickedEdit()
            }
            binding.btnShareInfo.setOnClickListener {
                listener.clickedShare()
            }
        }

        private fun onBindStarRating(holder: StarRatingViewHolder, fieldItem: FieldItem) {
            val binding = holder.binding

            binding.textviewTitle.text = fieldItem.fieldName
            // A missing value shows 0 stars. The value is read through its string form, so a
            // stored value that is not numeric throws NumberFormatException.
            binding.ratingBar.rating = (workingItem[fieldItem.columnName] ?: 0).toString().toFloat()
            // The bar is display only; ratings are changed on the edit screen.
            binding.ratingBar.setIsIndicator(true)
        }

    }

    /**
     * Pager adapter for the header images; each page loads one url and sends taps back with that
     * url.
     */
    class ImagePager(private val urls: List<String>, val listener: ClickInterfaceListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val imageView: ImageView = view.findViewById(R.id.image)

            fun bind() {
                // Reads the url at the holder's adapter position. Since the list never changes
                // after the pager is built, this is the position being bound.
                val url = urls[adapterPosition]
                // Config.glideLoadImage builds the request for the url; for the empty placeholder
                // url it is expected to give the placeholder image.
                Config.glideLoadImage(url, itemView.context).into(imageView)
                imageView.setOnClickListener {
                    listener.clickedImage(url)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ImageViewHolder(parent.inflate(R.layout.item_pager_image_view, false))
        }

        /**
         * At least one page always exists, because onBindHeader adds the empty placeholder url
         * when no image is set.
         */
        override fun getItemCount(): Int = urls.count()

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ImageViewHolder).bind()
        }

    }


}
