package com.elnedex.videogame.helper

import java.math.BigDecimal
import java.text.DateFormat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Turns stored item values into display and sort text. Stored forms: prices "en_GB 1999" (locale
 * id and cents), dates "yyyy-M-d", month dates "Mar 2021", date added "yyyy-MM-dd HH:mm:ss",
 * string lists, person maps {first, middle, last, id}, audio maps {language, format}, toggles 1/0.
 */
object Format {
    /** Formats of the movie config's format field, set while the field items are built. */
    var movieFormats: List<String> = emptyList()

    /** The title without a leading "The " or "A " when those settings are on. */
    fun titleForSort(map: Map<String, Any?>): String {
        var title = map["title"].asString().trim()
        if (Config.theSetting && title.startsWith("The ", ignoreCase = true)) {
            title = title.substring(4)
        }
        if (Config.aSetting && title.startsWith("A ", ignoreCase = true)) {
            title = title.substring(2)
        }
        return title
    }

    /** Sort text of a field's value; dates become yyyy-MM-dd and prices their cents. */
    fun itemForSort(map: Map<String, Any?>, field: FieldItem): String {
        if (field.columnName == "title") return titleForSort(map)
        val value = map[field.columnName]
        return when (field.viewType) {
            "datepicker", "datepickermonthyear", "dateadded" ->
                stringToDate(value.asString())?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) } ?: ""
            "currencypicker" -> value.asString().substringAfter(" ")
            "multiplenamesearch" -> personNamesList(map, field).joinToString(", ")
            "drilldown" -> audioList(map).joinToString(", ")
            "toggle" -> value.asInt().toString()
            else -> if (value is List<*>) value.asStringList().joinToString(", ") else value.asString()
        }
    }

    /** Display text of a field's value; full is for the info screens, where dates are long. */
    fun detailLabelString(map: Map<String, Any?>, field: FieldItem, full: Boolean = false): String {
        val value = map[field.columnName]
        val text = when (field.viewType) {
            "multiplenamesearch" -> personNamesList(map, field).joinToString(", ")
            "singlenamesearch" -> if (value is Map<*, *>) personName(value.asMap()) else value.asString()
            "drilldown" -> audioList(map).joinToString(", ")
            "datepicker" -> stringToDate(value.asString())?.let {
                DateFormat.getDateInstance(if (full) DateFormat.LONG else DateFormat.MEDIUM).format(it)
            } ?: ""
            "dateadded" -> dateAddedString(value.asString())
            "currencypicker" -> priceString(value.asString())
            "toggle" -> if (value == null) "" else if (value.asBool()) "Yes" else "No"
            "rating" -> if (value.asInt() == 0) "" else value.asInt().toString()
            else -> if (value is List<*>) value.asStringList().filter { it.isNotBlank() }.joinToString(", ") else value.asString()
        }
        return if (text.isNotBlank() && field.appendText.isNotBlank()) "$text ${field.appendText}" else text
    }

    /** "First Middle Last", or "Last, First Middle" with last name first set. */
    fun personName(map: Map<String, Any?>): String {
        val first = map["first"].asString()
        val middle = map["middle"].asString()
        val last = map["last"].asString()
        val name = if (Config.lastNameFirst && last.isNotBlank()) {
            "$last, $first $middle"
        } else {
            "$first $middle $last"
        }
        return name.trimAndCondenseWhitespaces().removeSuffix(",")
    }

    fun personNamesList(map: Map<String, Any?>, field: FieldItem): List<String> {
        return map[field.columnName].asMapList().map { personName(it) }.filter { it.isNotBlank() }
    }

    /** One line per language of the item's drill-down field, e.g. "English: Dolby Digital, Stereo". */
    fun audioList(map: Map<String, Any?>): List<String> {
        val column = Config.fieldItems.firstOrNull { it.viewType == "drilldown" }?.columnName ?: return emptyList()
        return map[column].asMapList()
            .groupBy { it["language"].asString() }
            .map { (language, entries) ->
                val formats = entries.map { it["format"].asString() }.filter { it.isNotBlank() }
                if (formats.isEmpty()) language else "$language: ${formats.joinToString(", ")}"
            }
    }

    /** Reads "2020-3-7" (also with a time) and "Mar 2021"; anything else gives null. */
    fun stringToDate(string: String): Date? {
        if (string.isBlank()) return null
        val patterns = listOf(
            SimpleDateFormat("yyyy-M-d", Locale.US),
            SimpleDateFormat("MMM yyyy", Locale.getDefault()),
            SimpleDateFormat("MMM yyyy", Locale.US)
        )
        for (format in patterns) {
            format.isLenient = false
            try {
                return format.parse(string.trim()) ?: continue
            } catch (e: ParseException) {
                // try the next form
            }
        }
        return null
    }

    /** Title of a section header: dates, prices and toggles shown like their values. */
    fun headerLabel(title: String?, field: FieldItem): String {
        val string = title ?: ""
        if (string.isBlank() || string == "N/A") return "N/A"
        return when (field.viewType) {
            "datepicker", "dateadded" -> stringToDate(string)?.let {
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(it)
            } ?: string
            "datepickermonthyear" -> stringToDate(string)?.let {
                SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(it)
            } ?: string
            "currencypicker" -> priceString(string)
            "toggle" -> if (toBool(string)) "Yes" else "No"
            else -> string
        }
    }

    fun cellTitleString(map: Map<String, Any?>): String = map["title"].asString()

    /** The values of the cell's sub1..sub3 fields, joined with " - ". */
    fun cellSubtitleString(map: Map<String, Any?>): String {
        val cellData = if (CollectionData.isWishlist) Config.wishlistCellLabelData else Config.cellLabelData
        return listOf("sub1", "sub2", "sub3").mapNotNull { location ->
            Config.fieldItems.firstOrNull { it.columnName == cellData[location] }
        }.map { cellLabelString(map, it) }.filter { it.isNotBlank() }.joinToString(" - ")
    }

    fun cellLabelString(map: Map<String, Any?>, field: FieldItem): String = detailLabelString(map, field, false)

    fun infoTitleString(): String = workingItem["title"].asString()

    /** The working item's values of the fields placed in the info subtitle. */
    fun infoSubtitleString(): String = infoLocationString("subtitle")

    fun infoExtraString(): String = infoLocationString("extra")

    private fun infoLocationString(location: String): String {
        return Config.fieldItems.filter { it.infoLabelLocation == location }
            .map { detailLabelString(workingItem, it, true) }
            .filter { it.isNotBlank() }
            .joinToString(" - ")
    }

    fun dbSearchTitleLabel(map: Map<String, Any?>): String = map["title"].asString()

    /** "2021-03-09 14:02:11" as a medium date; blank stays blank. */
    fun dateAddedString(string: String): String {
        if (string.isBlank()) return ""
        val date = try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(string)
        } catch (e: ParseException) {
            stringToDate(string)
        } ?: return string
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
    }

    fun barcodeString(string: String): String = string.ifBlank { "N/A" }

    /** "en_GB 1999" is £19.99: the locale id gives the currency, the digits are cents. */
    private fun priceString(string: String): String {
        val parts = string.trim().split(" ")
        val cents = parts.last().filter { it.isDigit() }
        if (cents.isEmpty()) return ""
        val localeParts = (if (parts.size > 1) parts[0] else Config.currencyLocaleIdentifier).split("_")
        val locale = if (localeParts.size > 1) Locale(localeParts[0], localeParts[1]) else Locale.getDefault()
        val amount = BigDecimal(cents).movePointLeft(2)
        return NumberFormat.getCurrencyInstance(locale).format(amount)
    }
}
