/*
 * Lets the user pick one of three export choices. It then builds a CSV from the matching rows on
 * the IO dispatcher and hands the file's URI to a share chooser on the main thread. The choice
 * lives in the selected field: ChoiceAdapter's checkbox clicks write it and export reads it. Each
 * row's JSON string is parsed to a map, and each visible field is formatted with
 * Format.detailLabelString, so the columns follow the order of Config.fieldItems.
 */
package com.elnedex.videogame.menu

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityExportBinding
import com.elnedex.videogame.databinding.ItemSingleSelectRowBinding
import com.elnedex.videogame.helper.AppDataBase
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CollectionRow
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Format
import com.elnedex.videogame.helper.Helper
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Writes the collection, the wishlist or both to a CSV file in the cache directory (one column per
 * visible field, a header row of field names) and offers it through the share sheet.
 */
class ExportActivity : BaseActivity() {
    private lateinit var binding: ActivityExportBinding

    /** 0 collection, 1 wishlist, 2 both; -1 until a row is chosen. */
    private var selected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_export, getString(R.string.toolbar_export))

        // The list index becomes the value stored in selected, so the order must stay collection,
        // wishlist, both to match the branches in export.
        val choices = listOf(
            getString(R.string.export_collection),
            getString(R.string.export_wishlist),
            getString(R.string.export_both)
        )
        binding.exportRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.exportRecyclerView.adapter = ChoiceAdapter(choices)
        binding.exportButton.setOnClickListener { export() }
    }

    private fun export() {
        // With no choice made, an alert is shown and nothing is read or written.
        if (selected == -1) {
            Helper.showSimpleAlert(getString(R.string.toolbar_export), getString(R.string.export_select_message), this)
            return
        }
        // The database reads and the file write run off the main thread; only the share intent
        // switches back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            val itemDao = AppDataBase.getInstance(this@ExportActivity).itemDao()
            // For "both", collection rows come first and wishlist rows follow, with no column
            // telling the two apart.
            val rows = when (selected) {
                0 -> itemDao.getCollection()
                1 -> itemDao.getWishlist()
                else -> itemDao.getCollection() + itemDao.getWishlist()
            }
            val file = writeCsv(rows)
            withContext(Dispatchers.Main) {
                // The authority string must match a FileProvider declared for the app, otherwise
                // getUriForFile throws IllegalArgumentException.
                val uri = FileProvider.getUriForFile(this@ExportActivity, "com.elnedex.videogame.provider", file)
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/csv"
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                // The file sits in the private cache directory, so the receiving app can read it
                // only through this granted URI permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(shareIntent, getString(R.string.toolbar_export)))
            }
        }
    }

    private fun writeCsv(rows: List<CollectionRow>): File {
        // Hidden fields are dropped from the header and from every data row alike, so each line
        // has the same number of columns.
        val fields = Config.fieldItems.filter { it.isVisible }
        val mapper = ObjectMapper()
        // The header row comes first; for example, fields Title and Platform give
        // "Title","Platform".
        val lines = mutableListOf(fields.joinToString(",") { csvValue(it.fieldName) })
        for (row in rows) {
            // A jsonString that is not valid JSON makes readValue throw, which ends the coroutine
            // before any file is shared.
            val item: Map<String, Any?> = mapper.readValue(row.jsonString, object : TypeReference<Map<String, Any?>>() {})
            // Each value goes through csvValue, so a title She said "Hi" is written as "She said
            // ""Hi""".
            lines.add(fields.joinToString(",") { csvValue(Format.detailLabelString(item, it)) })
        }
        // The file name is fixed, so each export overwrites the previous file.
        val file = File(cacheDir, "export.csv")
        // Lines are joined with \n, and the file ends with a trailing newline.
        file.writeText(lines.joinToString("\n") + "\n")
        return file
    }

    /** Quotes every value and doubles the quotes inside it. */
    private fun csvValue(value: String): String = "\"" + value.replace("\"", "\"\"") + "\""

    private inner class ChoiceAdapter(private val choices: List<String>) :
        RecyclerView.Adapter<ChoiceAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(ItemSingleSelectRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int = choices.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.binding.cbSingleSelect.text = choices[position]
            // The checked state comes from selected, not from the checkbox's own state, so
            // notifyDataSetChanged after a tap unchecks the previously chosen row.
            holder.binding.cbSingleSelect.isChecked = position == selected
            holder.binding.cbSingleSelect.setOnClickListener {
                // The position is read at click time, so a recycled holder stores its current row.
                selected = holder.adapterPosition
                notifyDataSetChanged()
            }
        }

        inner class ViewHolder(val binding: ItemSingleSelectRowBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
