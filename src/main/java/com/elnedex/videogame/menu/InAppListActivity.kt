/*
 * Lists each collection type with its purchase state and sends the user from a locked row to the
 * unlock screen. onCreate only prepares the list view. onResume parses User.purchases as JSON into
 * a map and turns each config with a non-empty table_prefix into an InAppPurchasesRow. It then
 * gives the rows to a new InAppAdapter. The adapter reads User.unlimited both when binding and
 * when a row is tapped, so that flag outranks each row's purchased value.
 */
package com.elnedex.videogame.menu

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityInAppListBinding
import com.elnedex.videogame.databinding.ItemRightDetailBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.InAppPurchasesRow
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asInt
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.inapp.UnlockUnlimitedActivity

/**
 * One row per collection type with its unlock state from User.purchases (a tier above 0 is
 * purchased; User.unlimited unlocks all). A row that is not unlocked opens the unlock screen.
 */
class InAppListActivity : BaseActivity() {
    private lateinit var binding: ActivityInAppListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInAppListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_inapp, getString(R.string.toolbar_in_app_purchases))
        binding.inappRecyclerView.addDivider()
        binding.inappRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on every return, so a purchase made on the unlock screen shows at once.
        val purchases: Map<String, Any?> =
            ObjectMapper().readValue(User.purchases, object : TypeReference<Map<String, Any?>>() {})
        // A config whose table_prefix is empty gets no row, so the list can be shorter than
        // Config.allConfigs.
        val rows = Config.allConfigs.filter { it["table_prefix"].asString().isNotEmpty() }.map { config ->
            InAppPurchasesRow(
                RowType.STRING_CELL,
                name = config["display_name"].asString(),
                purchased = purchases[config["table_prefix"].asString()].asInt() > 0
            )
        }
        // A new adapter replaces the old one on each resume, so no row built before a purchase is
        // shown again.
        binding.inappRecyclerView.adapter = InAppAdapter(rows)
    }

    private inner class InAppAdapter(private val rows: List<InAppPurchasesRow>) :
        RecyclerView.Adapter<InAppAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(ItemRightDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int = rows.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val row = rows[position]
            holder.binding.tvTitleItemRightDetail.text = row.name
            // Unlimited is checked first. With User.unlimited set, every row reads fully unlocked
            // whatever its purchased value. Otherwise the row shows purchased or no subscription.
            holder.binding.tvDetailItemRightDetail.text = when {
                User.unlimited -> getString(R.string.in_app_activity_fullyUnlocked)
                row.purchased -> getString(R.string.in_app_activity_purchased)
                else -> getString(R.string.in_app_activity_noSubscription)
            }
            // The listener is replaced on each bind, so a recycled holder acts on its current row.
            holder.binding.root.setOnClickListener {
                // A tap on a row that is unlocked either way does nothing.
                if (!User.unlimited && !row.purchased) {
                    startActivity(Intent(this@InAppListActivity, UnlockUnlimitedActivity::class.java))
                }
            }
        }

        inner class ViewHolder(val binding: ItemRightDetailBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
