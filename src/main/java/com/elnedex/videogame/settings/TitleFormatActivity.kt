/*
 * Lets the user flip two switches whose values are written straight into Config.theSetting and
 * Config.aSetting, and records that something changed. When the user presses back after any
 * change, it shows a loading dialog, re-sorts the collection through
 * CollectionData.sortCollection, sets RESULT_OK and dismisses the dialog before finishing the back
 * navigation.
 */
package com.elnedex.videogame.settings

import android.os.Bundle
import com.elnedex.videogame.R
import com.elnedex.videogame.achievements.Achievements
import com.elnedex.videogame.databinding.ActivityTitleFormatBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TitleFormatActivity : BaseActivity() {

    private lateinit var binding: ActivityTitleFormatBinding
    /**
     * Either switch sets this flag, so toggling a switch off and on again still counts as a
     * change.
     */
    private var settingChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTitleFormatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_title_format, getString(R.string.toolbar_title_format))
        Achievements.setSettingsItemViewed("title_format_viewed", this)

        // Initial states are set before the listeners are attached, so this does not trigger them
        // and the flag stays false.
        binding.theSwitch.isChecked = Config.theSetting
        binding.aSwitch.isChecked = Config.aSetting

        binding.theSwitch.setOnCheckedChangeListener { _, isChecked ->
            Config.theSetting = isChecked
            settingChanged = true
        }
        binding.aSwitch.setOnCheckedChangeListener { _, isChecked ->
            Config.aSetting = isChecked
            settingChanged = true
        }

    }

    override fun onBackPressed() {
        // super.onBackPressed runs at the end of the launched block, so the screen closes only
        // after the re-sort call has returned.
        CoroutineScope(Dispatchers.Main).launch {
            if (settingChanged) {
                val loadingDialog = LoadingDialog(this@TitleFormatActivity)
                loadingDialog.showLoadingDialog("Applying Changes...")

                // Re-sort so titles reflect the new format
                CollectionData.sortCollection(CollectionData.isWishlist, context = this@TitleFormatActivity)
                // When no switch was touched, no result is set here.
                setResult(RESULT_OK)

                loadingDialog.dismissDialog()
            }

            super.onBackPressed()
        }
    }

}
