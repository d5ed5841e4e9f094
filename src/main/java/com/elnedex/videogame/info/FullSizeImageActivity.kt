/*
 * Shows the image named by the "url" extra full screen through the Glide helper and offers a menu.
 * Any menu selection reports that same image. The item is disabled and a loading dialog is shown.
 * A coroutine on the main dispatcher then reports the image only when online, dismisses the dialog
 * and re-enables the item after 500 ms.
 */
package com.elnedex.videogame.info

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityFullSizeImageBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Item
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.Network
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FullSizeImageActivity : BaseActivity() {
    private lateinit var binding: ActivityFullSizeImageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFullSizeImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_full_size_image)


        // A missing extra falls back to an empty string.
        val imageURL = intent.getStringExtra("url") ?: ""

        Config.glideLoadImage(imageURL, this).into(binding.fullSizeImageView)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.full_size_image_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Keeps repeated taps from starting overlapping reports until the coroutine re-enables the
        // item.
        item.isEnabled = false

        // Display loading dialog
        val loadingDialog = LoadingDialog(this)
        loadingDialog.showLoadingDialog("")

        CoroutineScope(Dispatchers.Main).launch {
            // When offline the report is skipped, but the dialog is still dismissed and the item
            // re-enabled.
            if (Network.onlineCheck(this@FullSizeImageActivity)) {
                val imageURL = intent.getStringExtra("url") ?: ""
                Item.reportImage(imageURL, this@FullSizeImageActivity)
            }
            // Dismiss loading dialog after work
            loadingDialog.dismissDialog()
            delay(500)
            item.isEnabled = true
        }
        // Returns at once, before the coroutine has finished.
        return super.onOptionsItemSelected(item)
    }
}
