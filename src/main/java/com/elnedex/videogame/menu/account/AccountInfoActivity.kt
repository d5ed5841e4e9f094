/*
 * Lists the signed-in user name and a log-out row, and reports a log-out to the screen that opened
 * it. onCreate builds two row maps and wraps them as AccountRow values typed by getAccountRowType.
 * It shows them through the private AccountAdapter. Every row tap goes to rowSelected, which acts
 * only on the log_out id.
 */
package com.elnedex.videogame.menu.account

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityAccountInfoBinding
import com.elnedex.videogame.databinding.ItemRightDetailBinding
import com.elnedex.videogame.helper.AccountRow
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.getAccountRowType

/**
 * Shows the logged-in account. Touching "Log Out" returns request LOG_OUT, and the main screen then
 * clears the local data and starts over.
 */
class AccountInfoActivity : BaseActivity() {

    private lateinit var binding: ActivityAccountInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_account_info, getString(R.string.toolbar_account_info))

        // The first row's detail is User.user as read when the screen is created. The log-out row
        // has no detail key.
        val rows = listOf(
            mapOf("type" to "text", "title" to getString(R.string.logged_in_as), "detail" to User.user, "id" to "user"),
            mapOf("type" to "text", "title" to getString(R.string.menu_log_out), "id" to "log_out")
        ).map { AccountRow(getAccountRowType(it["type"] as String), it) }

        binding.rvAccount.layoutManager = LinearLayoutManager(this)
        binding.rvAccount.addDivider()
        binding.rvAccount.adapter = AccountAdapter(rows)
    }

    private fun rowSelected(row: AccountRow) {
        // Tapping the user row does nothing, because its id is "user".
        if (row.id == "log_out") {
            val returnIntent = Intent()
            returnIntent.putExtra("request", Constants.LOG_OUT)
            // The result is set before finish, so the caller receives RESULT_OK with request
            // LOG_OUT. Leaving by back sets no such result here.
            setResult(RESULT_OK, returnIntent)
            finish()
        }
    }

    private inner class AccountAdapter(val rows: List<AccountRow>) : RecyclerView.Adapter<AccountAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemRightDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = rows.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val row = rows[position]
            holder.binding.tvTitleItemRightDetail.text = row.title
            holder.binding.tvDetailItemRightDetail.text = row.detail
            // The listener is set on itemView and replaced on each bind, so a recycled holder
            // calls rowSelected with its current row.
            holder.itemView.setOnClickListener { rowSelected(row) }
        }

        inner class ViewHolder(val binding: ItemRightDetailBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
