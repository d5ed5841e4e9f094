/*
 * Builds rows for a collection list, stored by Room. One constructor serializes an item map to
 * JSON and derives a wishlist flag, an identity id and sort keys from it. Another builds header
 * rows that carry a title and count only in memory. The sort keys depend on
 * CollectionData.isWishlist when the row is built. Top-level functions map type strings to
 * row-type enums.
 */
package com.elnedex.videogame.helper

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.fasterxml.jackson.databind.ObjectMapper

@Entity
data class CollectionRow(@PrimaryKey var itemId: Int = 0) {
    var jsonString: String = ""
    var sortTitle: String = ""
    var primarySort: String = ""
    var secondarySort: String = ""
    var thirdSort: String = ""
    var fourthSort: String = ""
    @Ignore
    var rowType: RowType = RowType.COLLECTION_CELL
    @Ignore
    var headerTitle: String = ""
    @Ignore
    var sectionCount: Int = 0
    var wishlist: Boolean = false
    var identityId: Int = 0

    @Ignore
    constructor(item: Map<String, Any?> = emptyMap(), id: Int = 0) : this(id) {
        // Keeps the whole item as JSON text; only the flag, id and sort keys below get their own
        // columns.
        jsonString = ObjectMapper().writeValueAsString(item)
        wishlist = item["wishlist"].asBool()
        identityId = item["identity_id"].asInt()
        sortTitle = Format.titleForSort(item)
        updateSort(item)
    }

    @Ignore
    constructor(type: RowType = RowType.HEADER, titleHeader: String = "", countSection: Int = 0) : this(0) {
        run {
            rowType = type
            headerTitle = titleHeader
            sectionCount = countSection
        }
    }

    // Fills the four sort keys from the field items configured for the wishlist or the main list.
    private fun updateSort(itemMap: Map<String, Any?>) {
        val sort = if (CollectionData.isWishlist) Config.wishlistSort else Config.mainSort
        val sort2 = if (CollectionData.isWishlist) Config.secondaryWishlistSort else Config.secondaryMainSort
        val sort3 = if (CollectionData.isWishlist) Config.thirdWishlistSort else Config.thirdMainSort
        val sort4 = if (CollectionData.isWishlist) Config.fourthWishlistSort else Config.fourthMainSort

        // first throws NoSuchElementException if no field item has the configured column name, so
        // each of the four sort settings must name an existing field.
        val firstItem = Config.fieldItems.first { it.columnName == sort }
        primarySort = Format.itemForSort(itemMap, firstItem)
        val secondItem = Config.fieldItems.first { it.columnName == sort2 }
        secondarySort = Format.itemForSort(itemMap, secondItem)
        val thirdItem = Config.fieldItems.first { it.columnName == sort3 }
        thirdSort = Format.itemForSort(itemMap, thirdItem)
        val fourthItem = Config.fieldItems.first { it.columnName == sort4 }
        fourthSort = Format.itemForSort(itemMap, fourthItem)
    }
}

fun getSettingsRowType(type: String): SettingsRowType {
    // Any other string, including an empty one, falls through to STRING_CELL; the three mappers
    // below follow the same pattern.
    return if (type == "switch") {
        SettingsRowType.SWITCH_CELL
    } else if (type == "header") {
        SettingsRowType.HEADER_CELL
    } else {
        SettingsRowType.STRING_CELL
    }
}

fun getMenuDrawerRowType(type: String): RowType {
    return if (type == "footer") {
        RowType.FOOTER
    } else if (type == "header") {
        RowType.HEADER
    } else {
        RowType.STRING_CELL
    }
}

fun getAccountRowType(type: String): RowType {
    return if (type == "footer") {
        RowType.FOOTER
    } else if (type == "header") {
        RowType.HEADER
    } else {
        RowType.STRING_CELL
    }
}

fun getInAppRowType(type: String): InAppRowType {
    return if (type == "switch") {
        InAppRowType.SWITCH_CELL
    } else if (type == "header") {
        InAppRowType.HEADER_CELL
    } else {
        InAppRowType.STRING_CELL
    }
}
