/*
 * Callback through which SwitchTabSettingsAdapter reports the name of a tapped row.
 */
package com.elnedex.videogame.settings

interface SwitchTabSettingsTouchListener {
    fun itemSelected(name: String)
}
