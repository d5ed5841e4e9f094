package com.elnedex.videogame.helper

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

/**
 * Readers for the loosely typed values of item and server maps. Each has an extension form and a
 * plain form taking the value first; a null or blank value gives the default.
 */
fun Any?.asString(default: String = ""): String {
    val string = this?.toString() ?: return default
    return string.ifBlank { default }
}

@JvmName("asStringOf")
fun asString(value: Any?, default: String = ""): String = value.asString(default)

/** Numbers are truncated; text is read as a whole or decimal number; true counts as 1. */
fun Any?.asInt(default: Int = 0): Int {
    return when (this) {
        is Int -> this
        is Number -> this.toInt()
        is Boolean -> this.toInt()
        is String -> this.trim().toIntOrNull() ?: this.trim().toDoubleOrNull()?.toInt() ?: default
        else -> default
    }
}

@JvmName("asIntOf")
fun asInt(value: Any?, default: Int = 0): Int = value.asInt(default)

/** true, a non-zero number, or the text "1"/"true" read as true. */
fun Any?.asBool(): Boolean {
    return when (this) {
        is Boolean -> this
        is Number -> this.toInt() != 0
        is String -> toBool(this)
        else -> false
    }
}

@JvmName("asBoolOf")
fun asBool(value: Any?): Boolean = value.asBool()

/** A map with string keys; anything else gives an empty map. */
@Suppress("UNCHECKED_CAST")
fun Any?.asMap(): Map<String, Any> {
    return (this as? Map<*, *>)?.let { it as Map<String, Any> } ?: emptyMap()
}

/** The maps in a list, e.g. person maps or item maps; anything else gives an empty list. */
@Suppress("UNCHECKED_CAST")
fun Any?.asMapList(): List<Map<String, Any?>> {
    return (this as? List<*>)?.filterIsInstance<Map<*, *>>()?.map { it as Map<String, Any?> } ?: emptyList()
}

@JvmName("asMapListOf")
fun asMapList(value: Any?): List<Map<String, Any?>> = value.asMapList()

/** Each list element as text; null or a non-list gives an empty list. */
fun Any?.asStringList(): List<String> {
    return (this as? List<*>)?.map { it.asString() } ?: emptyList()
}

@JvmName("asStringListOf")
fun asStringList(value: Any?): List<String> = value.asStringList()

/** A map of ints, e.g. {"width": 2, "radius": 8}; null values stay null. */
fun Any?.asIntMap(): Map<String, Int?> {
    return (this as? Map<*, *>)?.entries?.associate { (key, value) ->
        key.toString() to value?.asInt()
    } ?: emptyMap()
}

/** true gives 1, false gives 0, the form booleans are stored in. */
fun Boolean.toInt(): Int = if (this) 1 else 0

@JvmName("toIntOf")
fun toInt(value: Boolean): Int = value.toInt()

fun Int.toBool(): Boolean = this == 1

/** "1" and "true" are true; "0", "false", "null" and anything else are false. */
fun toBool(value: String): Boolean = value == "1" || value.equals("true", ignoreCase = true)

/** True when the first character is a digit, e.g. "7th Guest". */
fun String.isInt(): Boolean = this.firstOrNull()?.isDigit() ?: false

@JvmName("isIntOf")
fun isInt(value: String): Boolean = value.isInt()

/** Turns HTML-escaped and typographic quotes into plain ones. */
fun String.fixQuotes(): String {
    return this.replace("&quot;", "\"")
        .replace("&#39;", "'")
        .replace("&#039;", "'")
        .replace("&amp;", "&")
        .replace('\u201C', '"')
        .replace('\u201D', '"')
        .replace('\u2018', '\'')
        .replace('\u2019', '\'')
}

/** Trims and turns every run of whitespace into one space: " John  Smith " gives "John Smith". */
fun String.trimAndCondenseWhitespaces(): String = this.trim().replace(Regex("\\s+"), " ")

fun RecyclerView.addDivider() {
    addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
}

@JvmName("addDividerTo")
fun addDivider(recyclerView: RecyclerView) = recyclerView.addDivider()

/** VISIBLE when true, GONE when false. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.showSoftKeyboard() {
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

@JvmName("showSoftKeyboardFor")
fun showSoftKeyboard(view: View) = view.showSoftKeyboard()

fun Activity.dismissKeyboard() {
    val view = currentFocus ?: window.decorView
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

/**
 * The value of the field with this name (or of the column with this name) in the row's JSON. Lists
 * and maps come back as JSON text, toggles as "Yes"/"No", a missing value as "".
 */
fun CollectionRow.getPropertyAsString(name: String): String {
    val mapper = ObjectMapper()
    val item: Map<String, Any?> = mapper.readValue(jsonString)
    val field = Config.fieldItems.firstOrNull { it.fieldName == name }
    val value = item[field?.columnName ?: name] ?: return ""
    return when {
        value is List<*> || value is Map<*, *> -> mapper.writeValueAsString(value)
        field?.viewType == "toggle" -> if (value.asBool()) "Yes" else "No"
        else -> value.toString()
    }
}
