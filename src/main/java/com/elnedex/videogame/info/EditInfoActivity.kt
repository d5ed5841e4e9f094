/*
 * Lets the user edit every editable field of one collection item, writing each change straight
 * into the shared workingItem map. createListItems builds the row list: an image row, then the
 * field rows that pass the configuration filters and display conditions. The recycler adapter
 * reports image-row taps, row taps and long touches back through a listener. A tap either opens an
 * inline picker dialog that writes the value at once, or launches an editor activity whose result
 * returns through startForResult, is decoded by its request code into workingItem, and triggers a
 * rebuild of the rows. Saving is offered only for new items: it may first download a remote cover
 * image to a local JPEG, then saves on a background coroutine and returns to MainActivity.
 */
package com.elnedex.videogame.info

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.widget.NumberPicker
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityEditInfoBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.EditInfoRow
import com.elnedex.videogame.helper.EditInfoRowType
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Format
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asInt
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.asStringList
import com.elnedex.videogame.helper.workingItem
import com.elnedex.videogame.infoeditviews.CountrySelectActivity
import com.elnedex.videogame.infoeditviews.LoanedToActivity
import com.elnedex.videogame.infoeditviews.MultiItemSearchActivity
import com.elnedex.videogame.infoeditviews.MultiLineActivity
import com.elnedex.videogame.infoeditviews.MultiSelectActivity
import com.elnedex.videogame.infoeditviews.PriceActivity
import com.elnedex.videogame.infoeditviews.SegmentActivity
import com.elnedex.videogame.infoeditviews.ShortTextViewActivity
import com.elnedex.videogame.infoeditviews.SingleItemSearchActivity
import com.elnedex.videogame.infoeditviews.SingleSelectActivity
import com.elnedex.videogame.infoeditviews.TextListActivity
import com.elnedex.videogame.infoeditviews.TextViewActivity
import com.elnedex.videogame.infoeditviews.drilldown.FirstDrillDownActivity
import com.elnedex.videogame.infoeditviews.editimage.ImageSelectActivity
import com.elnedex.videogame.infoeditviews.multinamesearch.MultiNameSearchActivity
import com.elnedex.videogame.main.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.text.DateFormatSymbols
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditInfoActivity : BaseActivity() {

    /**
     * Edit Information Activity
     *
     * This class represents the working view in the app.  It consists of a number of EditInfoRecyclerAdapter
     * items: an image row followed by one row per editable field.
     *
     * Each item in the list has a headline and details, and depending on what kind of value, selecting it
     * opens a matching editor.  In addition, before a row is displayed, its display condition is checked to
     * see if the item should be shown.
     *
     * A long touch on a row (value) empties that value (clears it).
     */

    //MARK: Variables

    lateinit var binding: ActivityEditInfoBinding
    /**
     * Read from the "newItem" intent extra in onCreate, before the menu is built. It decides
     * whether the save action is visible, whether Back discards the item or returns an
     * EDIT_INFO_VIEW result, and whether saveItem downloads a remote image.
     */
    private var newItem: Boolean = false
    /**
     * Absolute path of the last JPEG written by saveBitmap. createImageFile sets it, and
     * saveBitmap reads it first to delete the previous file, so at most one downloaded image is
     * kept per activity instance.
     */
    var currentPhotoPath = ""

    /**
     * Row model shown by the recycler. createListItems clears and refills this same list rather
     * than assigning a new one, so the instance handed to the adapter in onCreate stays the one
     * that changes.
     */
    var listItems: MutableList<EditInfoRow> = mutableListOf()
    /**
     * Shown by saveItem and dismissed on save failure, image download failure, or in onStop once
     * the activity is no longer visible.
     */
    val loadingDialog = LoadingDialog(this)

    /**
     * Registered as a property initializer, so it is in place before the activity reaches STARTED,
     * which the Activity Result API requires. Every editor activity and the image selector are
     * launched through this one launcher, and the returned "request" extra tells the callback how
     * to decode "data". A cancelled editor or a null result intent leaves workingItem and the rows
     * unchanged.
     */
    private val startForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            if (intent != null) {
                // A missing "request" extra reads as 0. That value matches none of the branches
                // below, although the rows are still rebuilt.
                val requestBack = intent.getIntExtra("request", 0)
                // Request EDIT_IMAGES comes back from the image editor without a field item, so a blank
                // FieldItem is used. Every other code casts the "fieldItem" extra directly and
                // expects it to be present.
                val field: FieldItem = if (requestBack != Constants.EDIT_IMAGES) intent.getSerializableExtra("fieldItem") as FieldItem else FieldItem()
                when (requestBack) {
                    Constants.STRING_RESULT -> {
                        val value = intent.getStringExtra("data") ?: ""
                        // Request STRING_RESULT returns a plain string, and a missing extra is stored as an
                        // empty string.
                        workingItem[field.columnName] = value
                    }
                    Constants.PERSON_RESULT -> {
                        // The editor returns a JSON array of objects. Jackson turns it into a list
                        // of maps, and a missing extra becomes "[]", which stores an empty list
                        // rather than null.
                        val dataString = intent.getStringExtra("data") ?: "[]"
                        val drillItems: List<Map<String, Any>> = ObjectMapper().readValue(dataString)
                        workingItem[field.columnName] = drillItems
                    }
                    Constants.INT_RESULT -> {
                        // A returned 0, or a missing extra, is stored as null, so the value 0
                        // itself is never stored by this path.
                        val value = intent.getIntExtra("data", 0)
                        workingItem[field.columnName] = if (value == 0) null else value
                    }
                    Constants.STRING_ARRAY_RESULT -> {
                        // Request STRING_ARRAY_RESULT returns an array, which is stored as a list.
                        val multipleItems = intent.getSerializableExtra("data") as Array<*>
                        workingItem[field.columnName] = multipleItems.toList()
                    }
                    Constants.FLOAT_RESULT -> {
                        // A returned 0 is stored as null. Any other value is kept as a string
                        // built with the default-locale DecimalFormat, so in an English locale
                        // 1234.5 is stored as "1,234.5", and in other locales the grouping and
                        // decimal marks follow that locale.
                        var value = intent.getFloatExtra("data", 0f)
                        workingItem[field.columnName] = if (value == 0f) null else DecimalFormat().format(value)
                    }
                    Constants.EDIT_IMAGES -> {
                        binding.editInfoRecyclerView.adapter!!.notifyItemChanged(0) //image on list
                    }
                }
                // The rows are rebuilt after every handled result, because a changed value can
                // satisfy or break another row's display condition. The full data-set refresh then
                // redraws every row, including the image row.
                createListItems()
                binding.editInfoRecyclerView.adapter!!.notifyDataSetChanged()
            }
        }
    }

    //MARK: Main Activity Functions

    //onCreate
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivityEditInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The toolbar shows the no-barcode text when the barcode is empty or starts with "nocode",
        // "comic" or "generic". Any other value, for example "0123456789", is shown as the title.
        val noBarcode = asString(workingItem["barcode"]).isEmpty() || asString(workingItem["barcode"]).startsWith("nocode")
                || asString(workingItem["barcode"]).startsWith("comic") || asString(workingItem["barcode"]).startsWith("generic")
        val barcode = (if (noBarcode) getText(R.string.edit_info_no_barcode) else asString(workingItem["barcode"])).toString()
        setupToolbar(R.id.tb_edit_info, barcode)

        // Read before createListItems and before the menu is created, since onCreateOptionsMenu
        // and the later save and Back paths depend on it.
        newItem = intent.getBooleanExtra("newItem", false)
        createListItems()
        binding.editInfoRecyclerView.layoutManager = LinearLayoutManager(this)
        // The listener maps each user gesture to an editor. Image-row taps go to the image
        // selector, long touches clear a value after confirmation, and plain taps branch on the
        // field's viewType.
        val adapter = EditInfoRecyclerAdapter(listItems, object: EditInfoTouchListener {
            override fun imageRowSelected() {
                val intent = Intent(this@EditInfoActivity, ImageSelectActivity::class.java)
                startForResult.launch(intent)
            }

            // The cleared value depends on the viewType. List-valued types become an empty list,
            // the date, year and shorttext types become null, and every other type becomes an
            // empty string. Answering no leaves everything unchanged.
            override fun detailRowLongTouched(fieldItem: FieldItem) {
                Helper.showDialog("", "Clear Data?", getString(R.string.button_yes), getString(R.string.button_no), this@EditInfoActivity) { yes ->
                    if (yes) {
                        when (fieldItem.viewType) {
                            "multiplenamesearch" -> workingItem[fieldItem.columnName] = emptyList<String>()
                            "datepicker" -> workingItem[fieldItem.columnName] = null
                            "datepickeryear" -> workingItem[fieldItem.columnName] = null
                            "multiselect" -> workingItem[fieldItem.columnName] = emptyList<String>()
                            "multiselectsearch" -> workingItem[fieldItem.columnName] = emptyList<String>()
                            "drilldown" -> workingItem[fieldItem.columnName] = emptyList<String>()
                            "shorttext" -> workingItem[fieldItem.columnName] = null
                            else -> workingItem[fieldItem.columnName] = ""
                        }
                        // The rows are rebuilt, not only redrawn, because clearing a field can
                        // hide rows whose display condition depends on it.
                        createListItems()
                        binding.editInfoRecyclerView.adapter!!.notifyDataSetChanged()
                    }
                }
            }

            // Editor activities receive the FieldItem and usually the current value as a string or
            // JSON, and answer through startForResult. The date, month, month-year and year
            // pickers are dialogs that write workingItem directly and only refresh the adapter,
            // without calling createListItems. Rows conditioned on those columns therefore keep
            // their visibility until the next rebuild. An unknown viewType, including "rating" and
            // "toggle", does nothing here.
            override fun detailRowSelected(fieldItem: FieldItem) {
                when (fieldItem.viewType) {
                    "singlenamesearch" -> {
                        val singleNameSearchIntent = Intent(this@EditInfoActivity, SingleItemSearchActivity::class.java)
                        singleNameSearchIntent.putExtra("fieldItem", fieldItem)
                        // For singlenamesearch, textwithseg and currencypicker, the string "0" is
                        // passed to asString as the second argument when the current value is
                        // read.
                        singleNameSearchIntent.putExtra("value", asString(workingItem[fieldItem.columnName], "0"))
                        startForResult.launch(singleNameSearchIntent)
                    }
                    "multiplenamesearch" -> {
                        val multipleNameSearchIntent = Intent(this@EditInfoActivity, MultiNameSearchActivity::class.java)
                        multipleNameSearchIntent.putExtra("fieldItem", fieldItem)
                        // The current value goes out as JSON. asMapList shapes it as a list of
                        // maps for the name search, while multiselect below uses asStringList to
                        // send a JSON array of strings.
                        multipleNameSearchIntent.putExtra("value", ObjectMapper().writeValueAsString(asMapList(workingItem[fieldItem.columnName])))
                        startForResult.launch(multipleNameSearchIntent)
                    }
                    "countryselect" -> {
                        val countrySelectIntent = Intent(this@EditInfoActivity, CountrySelectActivity::class.java)
                        countrySelectIntent.putExtra("fieldItem", fieldItem)
                        startForResult.launch(countrySelectIntent)
                    }
                    "singleselect" -> {
                        val singleSelectIntent = Intent(this@EditInfoActivity, SingleSelectActivity::class.java)
                        singleSelectIntent.putExtra("fieldItem", fieldItem)
                        startForResult.launch(singleSelectIntent)
                    }
                    "drilldown" -> {
                        val drillDownIntent = Intent(this@EditInfoActivity, FirstDrillDownActivity::class.java)
                        drillDownIntent.putExtra("fieldItem", fieldItem)
                        startForResult.launch(drillDownIntent)
                    }
                    "multiselect" -> {
                        val multipleSelectIntent = Intent(this@EditInfoActivity, MultiSelectActivity::class.java)
                        multipleSelectIntent.putExtra("fieldItem", fieldItem)
                        multipleSelectIntent.putExtra("value", ObjectMapper().writeValueAsString(asStringList(workingItem[fieldItem.columnName])))
                        startForResult.launch(multipleSelectIntent)
                    }
                    "datepicker" -> {
                        // The dialog opens on the stored date when Format.stringToDate can read
                        // it, and otherwise on the current date.
                        val date = Format.stringToDate(asString(workingItem[fieldItem.columnName])) ?: Date()
                        val calendar = Calendar.getInstance()
                        calendar.time = date
                        val year: Int = calendar.get(Calendar.YEAR)
                        val month: Int = calendar.get(Calendar.MONTH)
                        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
                        // DatePicker months are 0-based, so the callback adds 1 and stores an
                        // unpadded year-month-day string. Choosing day 5 of the fourth month in
                        // year Y arrives as month 3 and is stored as "Y-4-5".
                        val dialog = DatePickerDialog(this@EditInfoActivity, { _, datePickerYear, datePickerMonth, dayOfMonth ->
                            val newMonth = datePickerMonth+1
                            val value = "$datePickerYear-$newMonth-$dayOfMonth"
                            workingItem[fieldItem.columnName] = value
                            binding.editInfoRecyclerView.adapter!!.notifyDataSetChanged()
                        }, year,month,day)
                        val clearString = this@EditInfoActivity.getText(R.string.button_clear)
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, clearString) { _, i ->
                            workingItem[fieldItem.columnName] = null
                            binding.editInfoRecyclerView.adapter!!.notifyDataSetChanged()
                        }
                        val minCalendar = Calendar.getInstance()
                        // Calendar.set(year, month, day) with 0, 0 and 1 sets year 0, January
                        // (month index 0), day 1, and keeps the current time of day. That instant
                        // becomes the earliest date the picker allows.
                        minCalendar.set(0,0,1)
                        dialog.datePicker.minDate = minCalendar.timeInMillis
                        dialog.show()
                    }
                    "datepickermonth" -> {
                        val builder = MaterialAlertDialogBuilder(this@EditInfoActivity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                        val numberPickerBox = View.inflate(this@EditInfoActivity, R.layout.number_picker_dialog, null)
                        builder.setTitle(fieldItem.fieldName)
                        builder.setView(numberPickerBox)
                        val numberPicker = numberPickerBox.findViewById<NumberPicker>(R.id.dialog_number_picker)
                        // The picker shows the full month names for the default locale at indexes
                        // 0 to 11. Confirming stores the name itself, for example "March", rather
                        // than a number.
                        val months = DateFormatSymbols().months
                        numberPicker.minValue = 0
                        numberPicker.maxValue = 11
                        numberPicker.displayedValues = months
                        val calendar = Calendar.getInstance()
                        // The stored name is looked up in the calendar's long month names for the
                        // default locale, which map each name to its 0-based month. Stored "March"
                        // selects index 2. An empty, foreign-language or unknown value gives null,
                        // and the picker then starts on the current month.
                        val idxForMonth = calendar.getDisplayNames(Calendar.MONTH, Calendar.LONG_FORMAT, Locale.getDefault())!![asString(workingItem[fieldItem.columnName])]
                        numberPicker.value = idxForMonth ?: calendar.get(Calendar.MONTH)
                        builder.setPositiveButton(R.string.button_ok) { _, _ ->
                            workingItem[fieldItem.columnName] = months[numberPicker.value]
                            binding.editInfoRecyclerView.adapter!!.notifyDataSetChanged()
                        }
                        builder.setNegativeButton(R.string.button_cancel) { _, _ ->
                            return@setNegativeButton
                        }
                        builder.setNeutralButton(R.string.button_clear) { _, _ ->
                            workingItem[fieldItem.columnName] = null
                            binding.editInfoRecyclerView.adapter!!.notifyDataSetChanged()
                        }
                        val alert = builder.create()
                        alert.show()
                    }
                    "datepickermonthyear" -> {
                        val date = Format.stringToDate(asString(workingItem[fieldItem.columnName])) ?: Date()
                        // Month and year are taken from the stored date if Format.stringToDate can
                        // read it, otherwise from today. SimpleDateFormat "M" gives 1 to 12, so 1
                        // is subtracted to match the 0-based picker index.
                        val monthToday: String = SimpleDateFormat("M", Locale.getDefault()).format(date)
                        val month = monthToday.toInt() - 1
                        val yearToday: String = SimpleDateFormat("yyyy", Locale.getDefault()).format(date)
                        val year = yearToday.toInt()
                        val builder = MaterialAlertDialogBuilder(this@EditInfoActivity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                        val numberPickerBox = layoutInflater.inflate(R.layout.dialog_month_year,null)
                        val numberPickermonth = numberPickerBox.findViewById<NumberPicker>(R.id.picker_month)
                        val numberPickeryear = numberPickerBox.findViewById<NumberPicker>(R.id.picker_year)
                        val months = DateFormatSymbols().shortMonths
                        numberPickermonth?.minValue = 0
                        numberPickermonth?.maxValue = 11
                        numberPickermonth?.displayedValues = months
                        numberPickermonth?.value = month
                        // The year picker's minimum is 0.
                        numberPickeryear?.minValue = 0
                        // allow years up to two past the later of the stored year and the current year
                        numberPickeryear?.maxValue = maxOf(year, Calendar.getInstance().get(Calendar.YEAR))+2
                        numberPickeryear?.value = year
                        builder.setTitle(fieldItem.fieldName)
                        builder.setView(numberPickerBox)
                        // Stores the default-locale short month name, a space and the year, for
                        // example "Mar" and Y become "Mar Y".
                        builder.setPositiveButton(R.string.button_ok) { _, _ ->
                            val newMonth = months[numberPickermonth!!.value]
                            val dateFromPicker = "$newMonth ${numberPickeryear?.value}"
                            workingItem[fieldItem.columnName] = dateFromPicker
                            binding.editInfoRecyclerView.adapter!!.notifyDataSetChanged()
                        }
                        builder.setNegativeButton(R.string.button_cancel) { _, _ ->
                            return@setNegativeButton
                        }
                        // Clearing here stores an empty string, while the long-touch clear for
                        // this viewType falls through to the same empty-string default.
                        builder.setNeutralButton(R.string.button_clear) { _, _ ->
                            workingItem[fieldItem.columnName] = ""
                            binding.editInfoRecyclerView.adapter!!.notifyDataSetChanged()
                        }
                        builder.show()
                    }
                    "text" -> {
                        val textViewIntent = Intent(this@EditInfoActivity, TextViewActivity::class.java)
                        textViewIntent.putExtra("fieldItem", fieldItem)
                        textViewIntent.putExtra("value", asString(workingItem[fieldItem.columnName]))
                        startForResult.launch(textViewIntent)
                    }
                    "shorttext" -> {
                        val textViewIntent = Intent(this@EditInfoActivity, ShortTextViewActivity::class.java)
                        textViewIntent.putExtra("fieldItem", fieldItem)
                        // The "value" extra is left out entirely when the stored value is null,
                        // rather than sent as an empty string.
                        if (workingItem[fieldItem.columnName] != null) {
                            textViewIntent.putExtra("value", asString(workingItem[fieldItem.columnName]))
                        }
                        startForResult.launch(textViewIntent)
                    }
                    "multiline" -> {
                        val textViewIntent = Intent(this@EditInfoActivity, MultiLineActivity::class.java)
                        textViewIntent.putExtra("fieldItem", fieldItem)
                        textViewIntent.putExtra("value", asString(workingItem[fieldItem.columnName]))
                        startForResult.launch(textViewIntent)
                    }
                    "textwithseg" -> {
                        val segIntent = Intent(this@EditInfoActivity, SegmentActivity::class.java)
                        segIntent.putExtra("fieldItem", fieldItem)
                        segIntent.putExtra("value", asString(workingItem[fieldItem.columnName], "0"))
                        startForResult.launch(segIntent)
                    }
                    "textlist" -> {
                        val textListIntent = Intent(this@EditInfoActivity, TextListActivity::class.java)
                        textListIntent.putExtra("fieldItem", fieldItem)
                        textListIntent.putExtra("value", asString(workingItem[fieldItem.columnName]))
                        startForResult.launch(textListIntent)
                    }
                    "multiselectsearch" -> {
                        val multiItemSearchIntent = Intent(this@EditInfoActivity, MultiItemSearchActivity::class.java)
                        multiItemSearchIntent.putExtra("fieldItem", fieldItem)
                        // The raw stored value is serialized as it is, without the list conversion
                        // used by the other multi-value editors. Jackson writes a null value as
                        // the text "null".
                        multiItemSearchIntent.putExtra("value", ObjectMapper().writeValueAsString(workingItem[fieldItem.columnName]))
                        startForResult.launch(multiItemSearchIntent)
                    }
                    "loaned" -> {
                        val loanedIntent = Intent(this@EditInfoActivity, LoanedToActivity::class.java)
                        loanedIntent.putExtra("fieldItem", fieldItem)
                        startForResult.launch(loanedIntent)
                    }
                    "currencypicker" -> {
                        val priceIntent = Intent(this@EditInfoActivity, PriceActivity::class.java)
                        priceIntent.putExtra("fieldItem", fieldItem)
                        // The price editor receives the stored value as a string, with "0" as the
                        // second argument to asString.
                        priceIntent.putExtra("value", asString(workingItem[fieldItem.columnName], "0"))
                        startForResult.launch(priceIntent)
                    }
                    "datepickeryear" -> {
                        val builder = MaterialAlertDialogBuilder(this@EditInfoActivity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                        val numberPickerBox = View.inflate(this@EditInfoActivity, R.layout.number_picker_dialog, null)
                        builder.setTitle(fieldItem.fieldName)
                        builder.setView(numberPickerBox)
                        val numberPicker = numberPickerBox.findViewById<NumberPicker>(R.id.dialog_number_picker)
                        val calendar = Calendar.getInstance()
                        val year = calendar.get(Calendar.YEAR)
                        numberPicker.minValue = 0
                        // The allowed years run from 0 to two years past the current year, and
                        // wrapping is turned off so scrolling stops at either end instead of
                        // jumping from 0 to the maximum.
                        numberPicker.maxValue = year+2
                        numberPicker.wrapSelectorWheel = false
                        // The picker starts on the stored year, with the current year passed to
                        // asInt as the default. Confirming stores the selected number as an Int.
                        numberPicker.value = asInt(workingItem[fieldItem.columnName], year)
                        builder.setPositiveButton(R.string.button_ok) { _, _ ->
                            workingItem[fieldItem.columnName] = numberPicker.value
                            binding.editInfoRecyclerView.adapter!!.notifyDataSetChanged()
                        }
                        builder.setNegativeButton(R.string.button_cancel) { dialog, id ->
                            return@setNegativeButton
                        }
                        builder.setNeutralButton(R.string.button_clear) { _, _ ->
                            workingItem[fieldItem.columnName] = null
                            binding.editInfoRecyclerView.adapter!!.notifyDataSetChanged()
                        }
                        val alert = builder.create()
                        alert.show()
                    }
                }
            }
        })
        binding.editInfoRecyclerView.adapter = adapter
        binding.editInfoRecyclerView.addDivider()
    }

    /**
     * The loading dialog is dismissed here because a successful save navigates to MainActivity
     * without dismissing it, and this activity stops once MainActivity is in front.
     */
    override fun onStop() {
        super.onStop()
        loadingDialog.dismissDialog()
    }

    //MARK: CreateListItems

    internal fun createListItems() {
        // Field rows follow the order of getFieldItems. A row with a non-empty conditionToShow is
        // kept only if its condition holds against workingItem, with conditionKey lowercased
        // before the lookup. For example, a condition "Yes" on key "Format" is met by any
        // non-empty workingItem["format"] value, such as "Hardcover".
        val shownRows = getFieldItems().filter { item ->
            // a row with a display condition is shown when the condition key's value matches it,
            // or, for a "Yes" condition, when the condition key has any value
            if (item.conditionToShow.isNotEmpty()) {
                // An exact string match also works for conditions other than "Yes". Condition
                // "Digital" shows the row only when the key's value is exactly "Digital".
                if (item.conditionToShow == asString(workingItem[item.conditionKey.lowercase(Locale.getDefault())])) {
                    true
                } else {
                    item.conditionToShow == "Yes" && asString(workingItem[item.conditionKey.lowercase(Locale.getDefault())]).isNotEmpty()
                }
            } else {
                true
            }
        }.map { item ->
            when (item.viewType) {
                "rating" -> EditInfoRow(EditInfoRowType.RATING_CELL, item)
                "toggle" -> EditInfoRow(EditInfoRowType.SWITCH_CELL, item)
                else -> EditInfoRow(EditInfoRowType.DETAIL_CELL, item)
            }
        }.toMutableList()
        // The image row is always rebuilt at index 0 ahead of the field rows. The EDIT_IMAGES result
        // relies on that when it refreshes position 0.
        listItems.clear()
        listItems.add(EditInfoRow(EditInfoRowType.IMAGE_CELL))
        listItems.addAll(shownRows)
    }

    /**
     * Picks the configured fields to edit. Wishlist items drop the "personal" section, and all
     * other items drop wishlist-only fields. In both cases a field must also be marked shown and
     * editable, apart from the forced "pre_ordered" addition.
     */
    private fun getFieldItems() : List<FieldItem> {

        // Wishlist items leave out the "personal" section but always get "pre_ordered" added, even
        // if it is hidden or not editable. If it already passed the filter, it is not added again.
        return if (CollectionData.isWishlist) {
            val mutableList = Config.fieldItems.filter { item -> item.section != "personal" && item.shouldShow && item.isEditable }.toMutableList()
            // If no configured field has column "pre_ordered", nothing is added. When one is
            // added, it goes at the end of the list rather than at its configured position.
            Config.fieldItems.find { item -> item.columnName == "pre_ordered" }?.takeIf { it !in mutableList }?.let { mutableList.add(it) }
            mutableList
        } else {
            Config.fieldItems.filter { item -> item.shouldShow && !item.wishlistOnly && item.isEditable }
        }
    }

    //MARK: Activity Menu

    //onCreateOptionsMenu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.info_menu, menu)
        // Only new items get the save action. Existing items return through onBackPressed with
        // request EDIT_INFO_VIEW.
        if (!newItem) menu!!.findItem(R.id.save).isVisible = false
        return true
    }

    //onOptionsItemSelected
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.save -> {
                saveItem()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    //onBackPressed
    override fun onBackPressed() {
        // For a new item, Back discards the draft. Temporary files are deleted, and the shared
        // workingItem is replaced with an empty map so later screens do not see the unsaved
        // values. No result is set in this case.
        if (newItem) {
            Helper.deleteTempFiles(this)
            workingItem = mutableMapOf()
        } else {
            // For an existing item, the result carries request EDIT_INFO_VIEW so the caller can act on the
            // edits.
            val intent = Intent()
            intent.putExtra("request", Constants.EDIT_INFO_VIEW)
            setResult(Activity.RESULT_OK, intent)
        }
        super.onBackPressed()
    }

    //MARK: Save Functions

    private fun saveItem() {
        // The loading dialog stays up until the save succeeds and the activity stops, or until a
        // failure path dismisses it.
        loadingDialog.showLoadingDialog("Saving...")
        // The image is downloaded only for a new item whose image_url_1 is present and is an http
        // or https URL. Existing items, and local paths, go straight to contSave with image_url_1
        // unchanged.
        if (!newItem || !workingItem.containsKey("image_url_1") || !URLUtil.isNetworkUrl(asString(workingItem["image_url_1"]))) {
            contSave()
        } else {
            Glide.with(this).asBitmap().load(asString(workingItem["image_url_1"])).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The downloaded bitmap is resized, written to a fresh local JPEG, and
                    // image_url_1 is replaced by that file's path before saving. The save
                    // therefore refers to the local file instead of the remote URL.
                    val img = Helper.resizeBitmap(resource)
                    saveBitmap(img)
                    workingItem["image_url_1"] = currentPhotoPath
                    contSave()
                }
                override fun onLoadCleared(placeholder: Drawable?) { }
                // If the download fails, the save is abandoned. The dialog is dismissed, an alert
                // is shown, and contSave is not called, so the user can retry from the menu.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    loadingDialog.dismissDialog()
                    Helper.showSimpleAlert("Image Error", getString(R.string.edit_image_downloading), this@EditInfoActivity)
                }
            })
        }
    }

    /**
     * The server call runs on the IO dispatcher, and navigation or dialog work switches back to
     * Main. The scope is not tied to the activity, so the coroutine keeps running even if the
     * activity is finishing.
     */
    private fun contSave() {
        CoroutineScope(Dispatchers.IO).launch {
            val code = CollectionData.saveItemToServer(this@EditInfoActivity)
            withContext(Dispatchers.Main) {
                // Only the exact string "success" counts as a successful save. Any other code just
                // dismisses the loading dialog and leaves the user on this screen with the edits
                // intact, without showing a message.
                if (code == "success") {
                    val intent = Intent(this@EditInfoActivity, MainActivity::class.java)
                    // CLEAR_TOP with SINGLE_TOP returns to the existing MainActivity, removing the
                    // screens above it, and request SAVED_ITEM tells it a save finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.putExtra("request", Constants.SAVED_ITEM)
                    startActivity(intent)
                } else {
                    loadingDialog.dismissDialog()
                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 50. The file at the old currentPhotoPath is deleted
     * before createImageFile replaces that path, and that order is what keeps only the newest
     * file.
     */
    private fun saveBitmap(bitmap: Bitmap) {
        val imageFile = File(currentPhotoPath) //only keep one file
        if (imageFile.exists()) {
            imageFile.delete()
        }
        // createImageFile updates currentPhotoPath as a side effect, so once this line runs the
        // field points at the new file that saveItem then stores into image_url_1.
        val out = FileOutputStream(createImageFile())
        // The stream is closed only after compress returns, and any exception from compress or
        // close propagates to the caller.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)
        out.close()
    }

    /**
     * Creates an empty file in the JVM default temporary directory. The name is "JPEG_", a
     * US-locale timestamp to the second, and a random part added by createTempFile, ending in
     * ".jpg", so two calls within one second still get different files.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val imageFile: File = File.createTempFile("JPEG_${timeStamp}_", ".jpg")
        return imageFile.apply {
            currentPhotoPath = absolutePath
        }

    }
}
