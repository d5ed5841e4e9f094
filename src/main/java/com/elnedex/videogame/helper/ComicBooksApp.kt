package com.elnedex.videogame.helper

/** Rules that apply only to the Comic Books collection. */
object ComicBooksApp {
    /**
     * Issue numbers match whole, ignoring case and a leading "#": filter "1" matches "#1" but not
     * "10", which a prefix match would.
     */
    fun comicIssueMatchesFilter(row: CollectionRow, field: FieldItem, filter: String): Boolean {
        val issue = row.getPropertyAsString(field.fieldName).trim().removePrefix("#")
        return issue.equals(filter.trim().removePrefix("#"), ignoreCase = true)
    }
}
