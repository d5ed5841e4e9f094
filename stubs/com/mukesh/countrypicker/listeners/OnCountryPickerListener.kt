// Stand-in for com.mukesh:countrypicker (not served here): the pick callback.
package com.mukesh.countrypicker.listeners

import com.mukesh.countrypicker.Country

fun interface OnCountryPickerListener {
    fun onSelectCountry(country: Country)
}
