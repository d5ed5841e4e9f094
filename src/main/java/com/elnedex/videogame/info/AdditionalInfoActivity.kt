/*
 * Shows one field of the shared workingItem on its own screen, with the field's name as the title
 * and its formatted value as the detail text. The "field" extra must hold a FieldItem, or the cast
 * throws.
 */
package com.elnedex.videogame.info

import android.os.Bundle
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityAdditionalInfoBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Format
import com.elnedex.videogame.helper.workingItem

class AdditionalInfoActivity : BaseActivity() {
    private lateinit var binding: ActivityAdditionalInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdditionalInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_additional_info, "")

        val field = (intent?.extras?.getSerializable("field")) as FieldItem
        binding.tvTitleAdditionalInfo.text = field.fieldName
        // Passes true here, where the edit list's detail rows pass false for the same formatter.
        binding.tvDetailAdditionalInfo.text = Format.detailLabelString(workingItem, field, true)
    }
}
