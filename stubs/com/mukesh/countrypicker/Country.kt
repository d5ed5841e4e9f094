// Stand-in for com.mukesh:countrypicker (not served here): a country as the picker hands it to
// its listener.
package com.mukesh.countrypicker

/** [code] is the ISO 3166 alpha-2 code, [name] its display name in the default locale. */
class Country(val code: String, val name: String)
