package com.elnedex.videogame.helper

/**
 * The collection and the wishlist are read and counted separately.
 */
interface ItemDao {
    fun getCollection(): List<CollectionRow>

    fun getWishlist(): List<CollectionRow>

    fun collectionCount(): Int

    fun wishlistCount(): Int

    fun insertAll(items: List<CollectionRow>)

    fun insert(vararg item: CollectionRow)

    fun deleteAll()

    fun deleteId(id: Int)

    fun itemExists(id: Int): Boolean

    /**
     * Sets the title and the four sort values of the row with this id.
     */
    fun updatePrimarySort(
        id: Int,
        title: String,
        primaryValue: String,
        secondaryValue: String,
        thirdValue: String,
        fourthValue: String
    )

    fun getAll(): List<CollectionRow>
}
