// Stand-in for com.reddit:indicator-fast-scroll (not served here): the indicator type the app
// hands to FastScrollerView. Only the text form is used.
package com.reddit.indicatorfastscroll

sealed class FastScrollItemIndicator {
    data class Text(val text: String) : FastScrollItemIndicator()
}
