/*
 * Shows the working item's four image slots in a two-column grid. Tapping a slot opens
 * EditImageActivity with its URL and index. When that returns OK, either the one cell named by the
 * returned "position" or the whole grid is refreshed. Long-pressing any slot but the first asks
 * whether to delete it, removes the file at that path, and sets the slot's key to "delete". Going
 * back returns RESULT_OK tagged with the EDIT_IMAGES request code.
 */
package com.elnedex.videogame.infoeditviews.editimage

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityImageSelectBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.workingItem
import java.io.File

class ImageSelectActivity : BaseActivity() {

    lateinit var binding: ActivityImageSelectBinding

    private val startForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if(result.resultCode == RESULT_OK) {
            result.data?.apply {
                // A result without a "position" extra refreshes cell 0.
                val position = this.getIntExtra("position", 0)
                binding.rvSelectImage.adapter!!.notifyItemChanged(position)
            } ?: run {
                // With no result intent at all, every cell is redrawn.
                binding.rvSelectImage.adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImageSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_image_select, getString(R.string.toolbar_image_select))

        val rv = binding.rvSelectImage
        rv.layoutManager = GridLayoutManager(this, 2)
        rv.adapter = ImageSelectRecyclerAdapter(object : ImageSelectListener {
            override fun imageSelected(url: String, selectedIndex: Int) {
                val intent = Intent(this@ImageSelectActivity, EditImageActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("image_number", selectedIndex)
                startForResult.launch(intent)
            }
            override fun imageLongClick(position: Int) {
                // Slot 0 holds the main image, so it can only be replaced, not deleted.
                if (position == 0) {
                            Helper.showSimpleAlert("You can't delete this", "You can't delete this image, you can only replace it. Every item needs at least one main image. Please touch the image and use the toolbar at the bottom to replace this image.", this@ImageSelectActivity)
                } else {
                    Helper.showDialog("", "Delete this image?", "Yes", "No", this@ImageSelectActivity) {
                        if (it) {
                            // Positions are 0-based and keys 1-based, so position 2 maps to
                            // "image_url_3".
                            val url = workingItem["image_url_${position + 1}"].asString()
                            val deleteFile = File(url)
                            // File.exists is true only when the value names an existing local
                            // file; otherwise only the key is changed.
                            if (deleteFile.exists()) deleteFile.delete()
                            workingItem["image_url_${position + 1}"] = "delete"
                            // Rebinding the cell makes it read the new "delete" value.
                            binding.rvSelectImage.adapter!!.notifyItemChanged(position)
                        }
                    }
                }
            }
        })
    }
    override fun onBackPressed() {
        val intent = Intent()
        // The request code tells the caller which edit screen returned.
        intent.putExtra("request", Constants.EDIT_IMAGES)
        setResult(RESULT_OK, intent)
        super.onBackPressed()
    }
}
