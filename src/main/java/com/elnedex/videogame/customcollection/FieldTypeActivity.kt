/*
 * Shows the field types listed in a bundled JSON asset and returns the tapped one to the starting
 * activity. onCreate reads the asset into maps, resolves each map's image name to a drawable id,
 * and wraps both in CustomFieldType. FieldTypeAdapter draws each type as an icon plus its bold
 * name and description. Its row click reaches the listener built in onCreate, which puts the type
 * into the result intent and closes the screen.
 */
package com.elnedex.videogame.customcollection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityFieldTypeBinding
import com.elnedex.videogame.databinding.ItemFieldTypeBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asString
import java.io.InputStreamReader

class FieldTypeActivity : BaseActivity() {

    private lateinit var binding : ActivityFieldTypeBinding
    var fieldItem: FieldItem = FieldItem()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFieldTypeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_field_type,"Field Types")
        // The caller must supply a FieldItem under "field"; if the extra is missing, this cast
        // fails.
        fieldItem = intent.getSerializableExtra("field") as FieldItem

        // The asset is read and parsed again on every onCreate, including after the activity is
        // recreated.
        val input = applicationContext.assets.open("custom_field_types.json")
        val mapper = ObjectMapper()
        val list =  mapper.readValue(InputStreamReader(input, "utf-8"),
            object : TypeReference<List<Map<String, Any>>>() {}).map {
            // getIdentifier returns 0 when no drawable has that name.
            val id = resources.getIdentifier(it["image"].asString(),"drawable",packageName)
            return@map CustomFieldType(it,id)
        }

        binding.rvFieldType.layoutManager = LinearLayoutManager(this)
        binding.rvFieldType.addDivider()
        binding.rvFieldType.adapter = FieldTypeAdapter(list, object : FieldTypeTouchListener{
            override fun itemSelected(item: CustomFieldType) {
                var resultIntent = Intent()
                // The chosen type goes back under "data"; "request" tells the caller which
                // picker answered.
                resultIntent.putExtra("data",item)
                resultIntent.putExtra("request", Constants.SELECT_FIELD_TYPE)
                // With RESULT_OK, this intent reaches the starting activity's result handler once
                // finish() closes this screen.
                setResult(Activity.RESULT_OK,resultIntent)
                finish()
            }
        })
    }

    /**
     * One row per field type: its icon, then its name in bold followed by its description.
     */
    class FieldTypeAdapter(private val items: List<CustomFieldType>, private val listener: FieldTypeTouchListener)
        : RecyclerView.Adapter<FieldTypeAdapter.ViewHolder>() {
        class ViewHolder(private val binding: ItemFieldTypeBinding)
            : RecyclerView.ViewHolder(binding.root) {
            fun bind(item: CustomFieldType, listener: FieldTypeTouchListener) {
                binding.ivTypeIcon.setImageResource(item.image)
                // Name and description are joined with no separator, so the bold range covers just
                // the name: for the name "Text", characters 0 to 3 are bold.
                val span = SpannableString(item.name+item.description)
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range from turning
                // bold.
                span.setSpan(StyleSpan(android.graphics.Typeface.BOLD),0, item.name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.tvTypeDesc.text = span
                binding.root.setOnClickListener {
                    listener.itemSelected(item)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because RecyclerView adds the row view itself.
            val binding = ItemFieldTypeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position],listener)
        }
    }
}
