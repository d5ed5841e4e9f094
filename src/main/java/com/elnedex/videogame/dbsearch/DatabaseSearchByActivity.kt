/*
 * Lets the user choose which searchable field the database search uses, then returns to the
 * caller. onCreate filters Config.fieldItems down to the dbSearchable fields. It gives that same
 * list to the adapter, so a tapped position indexes it directly. The adapter checks the row whose
 * column matches Config.dbSearchBy and remembers the checked box so it can clear it when another
 * row is tapped. The listener stores the chosen column in Config.dbSearchBy and finishes with
 * RESULT_OK.
 */
package com.elnedex.videogame.dbsearch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityDatabaseSearchByBinding
import com.elnedex.videogame.databinding.ItemSingleSelectRowBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem

class DatabaseSearchByActivity : BaseActivity() {
    private lateinit var binding: ActivityDatabaseSearchByBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDatabaseSearchByBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_search_by, "Search By")

        // The adapter and the listener share this filtered list. If the third searchable field is
        // tapped, position 2 maps back to that FieldItem here.
        val list = Config.fieldItems.filter { it.dbSearchable }
        binding.dbSearchByRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@DatabaseSearchByActivity)
            adapter =
                DatabaseSearchByAdapter(list, object : DatabaseSearchByListener {
                    override fun itemSelected(position: Int) {
                        // The choice is stored globally. The result carries request DATABASE_SEARCH_BY so the
                        // caller can tell which screen returned.
                        Config.dbSearchBy = list[position].columnName
                        val intent = Intent()
                        intent.putExtra("request", Constants.DATABASE_SEARCH_BY)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                })
        }
    }

    class DatabaseSearchByAdapter(
        private var items: List<FieldItem>,
        private var listener: DatabaseSearchByListener
    ) : RecyclerView.Adapter<DatabaseSearchByAdapter.CheckedCellViewHolder>() {

        inner class CheckedCellViewHolder(val binding: ItemSingleSelectRowBinding) :
            RecyclerView.ViewHolder(binding.root)

        /**
         * These hold the checkbox and position that are currently checked. They are set during
         * binding when a row matches Config.dbSearchBy and again on each tap of a different row.
         * Both stay null until then.
         */
        private var lastChecked: CheckBox? = null
        private var lastCheckedPos: Int? = null

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CheckedCellViewHolder = ItemSingleSelectRowBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        ).let { CheckedCellViewHolder(it) }

        override fun getItemCount() = items.size
        override fun onBindViewHolder(holder: CheckedCellViewHolder, position: Int) {
            onBindCheckedCell(holder, items[position])
        }

        /**
         * If fieldItem is null, the text and check state keep whatever the recycled view last
         * showed, but the click listener is still attached.
         */
        private fun onBindCheckedCell(holder: CheckedCellViewHolder, fieldItem: FieldItem?) {
            fieldItem?.let {
                holder.binding.cbSingleSelect.text = it.fieldName
                // A row binds as checked only when its columnName equals Config.dbSearchBy. With
                // no match, every row binds unchecked.
                holder.binding.cbSingleSelect.isChecked =
                    fieldItem.columnName == Config.dbSearchBy
                if (holder.binding.cbSingleSelect.isChecked) {
                    lastChecked = holder.binding.cbSingleSelect
                    lastCheckedPos = holder.adapterPosition
                }
            }

            // Keeps exactly one checkbox checked at a time
            holder.binding.cbSingleSelect.setOnClickListener {
                // Tapping a different row clears the previous checkbox and records the new one.
                // Tapping the checked row again would toggle it off, so it is forced back to
                // checked.
                if (lastCheckedPos == null || lastCheckedPos != holder.adapterPosition) {
                    lastChecked?.isChecked = false
                    lastChecked = holder.binding.cbSingleSelect
                    lastCheckedPos = holder.adapterPosition
                } else {
                    holder.binding.cbSingleSelect.isChecked = true
                }
                // The listener fires on every tap, including a tap on the row that is already
                // checked. The activity then stores that choice and finishes.
                listener.itemSelected(holder.adapterPosition)
            }
        }
    }
}
