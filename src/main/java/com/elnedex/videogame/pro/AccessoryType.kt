package com.elnedex.videogame.pro

// enum used to define what type of cell disclosure will show for a feature
enum class AccessoryType() {
    /**
     * A feature row shows exactly one of these accessory styles.
     */
    TOGGLE,
    NONE,
    DISCLOSURE
}
