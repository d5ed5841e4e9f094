package com.elnedex.videogame.helper

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.io.Serializable

/**
 * One field of a collection, read by Jackson from an entry of the config's "fields" list. Flags
 * arrive as 1/0 or true/false; keys the app does not know are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FieldItem() : Serializable {
    @field:JsonProperty("field_name")
    var fieldName: String = ""

    @field:JsonProperty("column_name")
    var columnName: String = ""

    /** The editor and display kind, e.g. "text", "datepicker", "multiplenamesearch". */
    @field:JsonProperty("view")
    var viewType: String = ""

    /** The type label shown when editing a custom field; server fields take it from viewType. */
    @field:JsonProperty("field_type")
    var fieldType: String = ""
        get() = field.ifEmpty { fieldTypeForView(viewType) }

    @field:JsonProperty("style")
    var styleValue: String = ""

    @field:JsonProperty("section")
    var section: String = ""

    @field:JsonProperty("keyboard_type")
    var keyboardType: String = ""

    /** Where the info screen shows the value: "title", "subtitle", "extra", "desc", "icon1" or "". */
    @field:JsonProperty("view_label_location")
    var infoLabelLocation: String = ""

    /** Default cell slot of the value: "sub1".."sub3", "label1", "label2" or "". */
    @field:JsonProperty("cell_label_location")
    var cellLabelLocation: String = ""

    /** Line (1-3) of a database search cell that shows the value; 0 = none. */
    @field:JsonProperty("db_label_location")
    var dbLabelLocation: Int = 0

    @field:JsonProperty("condition_key")
    var conditionKey: String = ""

    @field:JsonProperty("condition_to_show")
    var conditionToShow: String = ""

    @field:JsonProperty("sub_table")
    var subTable: String = ""

    @field:JsonProperty("relationship")
    var relationship: String = ""

    @field:JsonProperty("append_text")
    var appendText: String = ""

    @field:JsonProperty("values")
    var values: List<String> = emptyList()

    @field:JsonProperty("seg_values")
    var segValues: List<String> = emptyList()

    @field:JsonProperty("values_0")
    var values0: List<String> = emptyList()

    @field:JsonProperty("values_1")
    var values1: List<String> = emptyList()

    @field:JsonProperty("required")
    var required: Int = 0

    @field:JsonProperty("sort_order")
    var sortOrder: Int = 0

    @field:JsonProperty("sort_section")
    var sortSection: Int = 0

    /** The field's id in the config, sent back as "id" when the field is changed. */
    @field:JsonProperty("id")
    var id: Int = 0

    val fieldId: Int
        get() = id

    @field:JsonProperty("max_characters")
    @field:JsonDeserialize(using = JacksonMaxCharDeserializer::class)
    var maxCharacters: Int = 500

    @field:JsonProperty("visible")
    @field:JsonDeserialize(using = JacksonBooleanDeserializer::class)
    var isVisible: Boolean = true

    @field:JsonProperty("editable")
    @field:JsonDeserialize(using = JacksonBooleanDeserializer::class)
    var isEditable: Boolean = true

    @field:JsonProperty("sorts")
    @field:JsonDeserialize(using = JacksonBooleanDeserializer::class)
    var canSort: Boolean = false

    @field:JsonProperty("filters")
    @field:JsonDeserialize(using = JacksonBooleanDeserializer::class)
    var canFilter: Boolean = false

    @field:JsonProperty("wishlist_only")
    @field:JsonDeserialize(using = JacksonBooleanDeserializer::class)
    var wishlistOnly: Boolean = false

    @field:JsonProperty("addable")
    @field:JsonDeserialize(using = JacksonBooleanDeserializer::class)
    var addable: Boolean = false

    @field:JsonProperty("db_searchable")
    @field:JsonDeserialize(using = JacksonBooleanDeserializer::class)
    var dbSearchable: Boolean = false

    @field:JsonProperty("db_can_sort")
    @field:JsonDeserialize(using = JacksonBooleanDeserializer::class)
    var dbCanSort: Boolean = false

    @field:JsonProperty("db_search_subtitle")
    @field:JsonDeserialize(using = JacksonBooleanDeserializer::class)
    var dbSearchSubtitle: Boolean = false

    @field:JsonProperty("show_index_bar")
    @field:JsonDeserialize(using = JacksonBooleanDeserializer::class)
    var showIndexBar: Boolean = false

    @field:JsonProperty("is_tag_field")
    @field:JsonDeserialize(using = JacksonBooleanDeserializer::class)
    var isTagField: Boolean = false

    /** Whether the info screen shows the field; set from the saved list, not from the config. */
    var shouldShow: Boolean = true

    constructor(fieldName: String, columnName: String) : this() {
        this.fieldName = fieldName
        this.columnName = columnName
    }

    private fun fieldTypeForView(view: String): String {
        return when (view) {
            "datepicker", "datepickeryear", "datepickermonthyear", "datepickermonth" -> "Date Picker"
            "multiline" -> "Multi-line Text"
            "textlist" -> "Text List"
            "shorttext" -> "Quantity"
            "toggle" -> "Toggle"
            "rating" -> "Rating"
            "currencypicker" -> if (columnName == "estimated_value") "Estimated Value" else "Price"
            "multiselect", "multiselectsearch" -> "Multiple Select"
            "singleselect" -> "Single Select"
            "multiplenamesearch" -> "Names"
            else -> "Text Field"
        }
    }
}
