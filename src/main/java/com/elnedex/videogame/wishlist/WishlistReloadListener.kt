/*
 * Callback the host implements; the wishlist fragment calls it after a successful delete.
 */
package com.elnedex.videogame.wishlist

interface WishlistReloadListener {
    fun wishlistUpdated()
}
