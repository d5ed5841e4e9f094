// Stand-in for com.mukesh:countrypicker (not served here): a dialog listing the countries of
// Locale.getISOCountries() by display name; the picked one goes to the listener.
package com.mukesh.countrypicker

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.mukesh.countrypicker.listeners.OnCountryPickerListener
import java.text.Collator
import java.util.Locale

class CountryPicker private constructor(builder: Builder) {
    private val listener = builder.listener

    class Builder {
        internal var context: Context? = null
        internal var listener: OnCountryPickerListener? = null

        /** Stored only: the stand-in's dialog has one look. */
        internal var theme = 0
        internal var style = 0

        fun with(context: Context): Builder = apply { this.context = context }
        fun theme(theme: Int): Builder = apply { this.theme = theme }
        fun style(style: Int): Builder = apply { this.style = style }
        fun listener(listener: OnCountryPickerListener): Builder = apply { this.listener = listener }
        fun build(): CountryPicker = CountryPicker(this)
    }

    fun showDialog(activity: Activity) {
        val countries = Locale.getISOCountries()
            .map { Country(it, Locale("", it).displayCountry) }
            .sortedWith(compareBy(Collator.getInstance()) { it.name })
        AlertDialog.Builder(activity)
            .setItems(countries.map { it.name }.toTypedArray()) { _, which ->
                listener?.onSelectCountry(countries[which])
            }
            .show()
    }
}
