/*
 * Room access for the collectionrow table, where the wishlist column splits rows into the
 * collection (0) and wishlist (1) lists and counts. Inserts replace rows on key conflict; deletes
 * and sort updates are keyed by itemId, while the existence check uses identityId.
 */
package com.elnedex.videogame.helper

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ItemDao {
    @Query("SELECT * FROM collectionrow WHERE wishlist = 0")
    fun getCollection(): List<CollectionRow>

    @Query("SELECT * FROM collectionrow WHERE wishlist = 1")
    fun getWishlist(): List<CollectionRow>

    @Query("SELECT COUNT(*) FROM collectionrow WHERE wishlist = 0")
    fun collectionCount(): Int

    @Query("SELECT COUNT(*) FROM collectionrow WHERE wishlist = 1")
    fun wishlistCount(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(items: List<CollectionRow>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item: CollectionRow)

    @Query("DELETE FROM collectionrow")
    fun deleteAll()

    @Query("DELETE FROM collectionrow WHERE itemId = :id")
    fun deleteId(id: Int)

    @Query("SELECT EXISTS(SELECT * FROM collectionrow WHERE identityId = :id)")
    fun itemExists(id: Int): Boolean

    /**
     * Sets the sort title and all four sort columns together for one itemId; if no row matches,
     * nothing changes.
     */
    @Query("UPDATE collectionrow SET sortTitle = :title, primarySort = :primaryValue, secondarySort = :secondaryValue, thirdSort = :thirdValue, fourthSort = :fourthValue WHERE itemId = :id")
    fun updatePrimarySort(
        id: Int,
        title: String,
        primaryValue: String,
        secondaryValue: String,
        thirdValue: String,
        fourthValue: String
    )

    @Query("SELECT * FROM collectionrow")
    fun getAll(): List<CollectionRow>
}
