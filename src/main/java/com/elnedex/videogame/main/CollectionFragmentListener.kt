/*
 * Callbacks for reporting a collection update or showing an achievement.
 */
package com.elnedex.videogame.main

interface CollectionFragmentListener {
    fun collectionUpdated()
    fun showAchievement()
}
